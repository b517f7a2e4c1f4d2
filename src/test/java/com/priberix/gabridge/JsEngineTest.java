/*
 * Robolectric tests of the Rhino engine from JSEngineHelper after refreshPixieJs. They check what
 * scripts read and write through galleon.storage, which is backed by the GAStorage singleton. They
 * also check what galleon.sys.getInfo reports. The second test writes files under the source dir
 * and expects only .js files under the hot_pixie_2 directory to run. A script there that fails to
 * parse must not stop the others.
 */
package com.priberix.gabridge;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Environment;

import com.priberix.gabridge.jsengine.JSEngineHelper;
import com.priberix.gabridge.jsengine.rhino.JSRhinoEngine;
import com.priberix.gacommon.base.ResourcePath;
import com.priberix.gastorage.GAStorage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The Rhino engine with the galleon bridges JSEngineHelper puts on it, and the pixie scripts it
 * runs from the hot-update source dir.
 */
@RunWith(RobolectricTestRunner.class)
public class JsEngineTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Reports external storage as mounted in every test, before any storage or path code runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void scriptReadsAndWritesStorageThroughGalleonBridge() throws Exception {
        // Seeds JSON text that the script parses; its "on" field is true.
        GAStorage.getInstance().set("lighthouse_rolling", "{\"on\":true}");
        JSEngineHelper.refreshPixieJs(app);
        JSRhinoEngine engine = JSEngineHelper.getEngine();

        // Trace: on is true, js.rolling becomes "true", and lighthouse_rolling is removed.
        // encodeURI('a b') gives "a%20b", which decodeURI turns back into "a b". So the result is
        // '' + "true" + "a b", which is "truea b".
        String result = engine.evaluate(
                "var on = JSON.parse(galleon.storage.get('lighthouse_rolling')).on;"
                        + "galleon.storage.set('js.rolling', String(on));"
                        + "galleon.storage.remove('lighthouse_rolling');"
                        + "'' + galleon.storage.get('js.rolling') + decodeURI(encodeURI('a b'))").toString();

        assertEquals("truea b", result);
        assertEquals("true", GAStorage.getInstance().get("js.rolling"));
        // A removed key is expected to read back as an empty string, not null.
        assertEquals("", GAStorage.getInstance().get("lighthouse_rolling"));
        // evaluateScript is compared straight against a String, while evaluate's result needs
        // toString().
        assertEquals("true", engine.evaluateScript("galleon.storage.get('js.rolling')"));
        // The '' + makes the engine turn getInfo's result into a string, which is then parsed as
        // JSON.
        JSONObject info = new JSONObject(engine.evaluate("'' + galleon.sys.getInfo()").toString());
        assertEquals(versionName(), info.getString("version"));
        assertEquals("ANDROID", info.getString("platform"));
    }

    @Test
    public void refreshPixieJsRunsOnlyScriptsUnderPixieDirs() throws Exception {
        String source = ResourcePath.getSourceDirPath(app);
        // Nested under hot_pixie_2/js, so the scan is expected to reach subdirectories.
        write(new File(source, "hot_pixie_2/js/main.js"),
                "galleon.storage.set('pixie.ran', 'yes'); galleon.storage.set('pixie.count', '1');");
        write(new File(source, "hot_pixie_2/readme.txt"), "galleon.storage.set('txt.ran', 'yes');");
        write(new File(source, "rn/index.js"), "galleon.storage.set('rn.ran', 'yes');");
        // A syntax error: refreshPixieJs must not throw on it, and main.js's writes must still be
        // stored.
        write(new File(source, "hot_pixie_2/broken.js"), "this is not javascript(");
        JSEngineHelper.refreshPixieJs(app);

        assertEquals("yes", GAStorage.getInstance().get("pixie.ran"));
        assertEquals("1", GAStorage.getInstance().get("pixie.count"));
        // Keys never set read back as "", so these show that the .txt file and the script under
        // rn/ did not run.
        assertEquals("", GAStorage.getInstance().get("txt.ran"));
        assertEquals("", GAStorage.getInstance().get("rn.ran"));
    }

    private String versionName() throws Exception {
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
    }

    private static void write(File file, String text) throws IOException {
        // Creates the missing directories, such as hot_pixie_2/js; the result of mkdirs is not
        // checked.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }
}
