/*
 * Checks GAStorage, which stores a JSON value under the first segment of a key path and reads or
 * writes inside it for paths such as "user.userInfo.name" or "shops[1].id". Most tests use the
 * GAStorage singleton with the MMKV back end that the application installs. The LitePal test swaps
 * the back end with init and puts a new MMKVImpl back in its finally block, so tests that follow
 * still use MMKV.
 */
package com.priberix.gastorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * GAStorage on the MMKV back end PopApplication installs, and once on the LitePal back end.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    /**
     * Target of the typed get: the keys name and age of the object stored at a path are read into
     * these fields.
     */
    static class Info {
        String name;
        int age;
    }

    private final GAStorage storage = GAStorage.getInstance();

    @Test
    public void pathsRoundTripThroughInstalledMmkvAndSurviveNewInstance() {
        storage.set("getui_client_id", "cid-1");
        storage.set("user.userInfo", "{\"name\":\"ann\",\"age\":7}");
        // This writes inside the object stored by the previous line, so "bob" replaces "ann" and
        // "age" stays 7.
        storage.set("user.userInfo.name", "bob");
        storage.set("shops[0].id", "s1");
        // Index 0 and then index 1 build the "shops" array one element at a time, and each write
        // lands at the array's current length.
        storage.set("shops[1].id", "s2");

        assertEquals("cid-1", storage.get("getui_client_id"));
        assertEquals("bob", storage.get("user.userInfo.name"));
        // A numeric JSON value comes back from the string get as its text, so 7 reads as "7".
        assertEquals("7", storage.get("user.userInfo.age"));
        assertEquals("s2", storage.get("shops[1].id"));
        Info info = storage.get("user.userInfo", Info.class);
        assertEquals("bob", info.name);
        assertEquals(7, info.age);
        // The value at this path is a plain string, not an object, so the typed get gives null
        // rather than an Info.
        assertNull(storage.get("getui_client_id", Info.class));

        // A second MMKVImpl reads what the first one wrote, and getFromKV returns the whole raw
        // JSON kept under a root key.
        MMKVImpl fresh = new MMKVImpl(RuntimeEnvironment.getApplication());
        assertEquals("cid-1", fresh.getFromKV("getui_client_id"));
        assertEquals("{\"userInfo\":{\"name\":\"bob\",\"age\":7}}", fresh.getFromKV("user"));
        assertEquals("[{\"id\":\"s1\"},{\"id\":\"s2\"}]", fresh.getFromKV("shops"));
    }

    @Test
    public void actionJsonAppliesSetsThenDeletes() {
        storage.set("old", "x");
        // In the action JSON the "set" entries run before the "delete" entries: "tmp" and "cfg.b"
        // are set and then deleted, which leaves cfg as {"a":"1"}.
        storage.actionJson("{\"delete\":[\"old\",\"cfg.b\",\"tmp\"],"
                + "\"set\":{\"cfg.a\":\"1\",\"cfg.b\":\"2\",\"tmp\":\"t\",\"obj\":{\"k\":\"v\"}}}");
        // A key that is missing or deleted reads as "" and not null.
        assertEquals("", storage.get("old"));
        assertEquals("", storage.get("tmp"));
        assertEquals("{\"a\":\"1\"}", storage.get("cfg"));
        assertEquals("v", storage.get("obj.k"));

        // When "set" is an array, each object element is applied, and the non-object "skipped"
        // does not stop the {"n":"4"} after it.
        storage.actionJson("{\"set\":[{\"cfg.c\":\"3\"},\"skipped\",{\"n\":\"4\"}]}");
        assertEquals("3", storage.get("cfg.c"));
        assertEquals("4", storage.get("n"));
    }

    @Test
    public void readsOfMissingOrScalarLevelsGiveEmptyAndIndexesMayHaveTwoDigits() {
        storage.set("a", "{\"b\":\"x\",\"o\":{}}");
        // A path that goes on below a string value, or asks for a key an object lacks, reads as ""
        // and does not fail.
        assertEquals("", storage.get("a.b.c"));
        assertEquals("", storage.get("a.b.l[0]"));
        assertEquals("", storage.get("a.o.l[0]"));

        storage.set("arr", "[0,1,2,3,4,5,6,7,8,9,10]");
        // The digits between the brackets are read as one index, so "10" means element ten, not
        // element one.
        assertEquals("10", storage.get("arr[10]"));
        storage.set("arr[10]", "ten");
        // Index 11 equals the array's length of 11, so this write appends a new element.
        storage.set("arr[11]", "eleven");
        assertEquals("ten", storage.get("arr[10]"));
        assertEquals("eleven", storage.get("arr[11]"));
        // A bracket that is never closed reads as "".
        assertEquals("", storage.get("arr["));
    }

    @Test
    public void setReplacesObjectElementAndRemoveNullsArrayElement() {
        storage.set("list", "[{\"k\":1},\"b\"]");
        // A path that ends at an array element replaces the whole element, even when it held an
        // object.
        storage.set("list[0]", "v");
        assertEquals("v", storage.get("list[0]"));

        // Removing an array element sets it to null and does not shift the others, so "b" stays at
        // index 1.
        storage.remove("list[0]");
        assertEquals("[null,\"b\"]", storage.get("list"));
        assertEquals("b", storage.get("list[1]"));

        // Removing under a root key that does not exist leaves nothing stored.
        storage.remove("absent.y");
        storage.remove("absent2[0]");
        assertEquals("", storage.get("absent"));
        assertEquals("", storage.get("absent2"));
    }

    @Test
    public void setPastAnArraysEndFailsAndKeepsTheStoredValue() {
        storage.set("rows", "[{\"id\":\"r0\"}]");
        // "rows" has length 1, so index 3 would leave a gap; set returns false for the element,
        // for a path below it and for the same case one level deeper.
        assertFalse(storage.set("rows[3]", "x"));
        assertFalse(storage.set("rows[3].id", "x"));
        storage.set("shop", "{\"rows\":[{\"id\":\"r0\"}]}");
        assertFalse(storage.set("shop.rows[3].id", "x"));
        assertEquals("[{\"id\":\"r0\"}]", storage.get("rows"));
        assertEquals("{\"rows\":[{\"id\":\"r0\"}]}", storage.get("shop"));
    }

    @Test
    public void roundTripThroughLitepal() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            storage.init(new LitepalKVImpl());
            storage.set("lighthouse", "on");
            // The second set updates the same "user" row, so the query below finds one row.
            storage.set("user.userInfo.name", "ann");
            storage.set("user.userInfo.name", "bob");
            storage.set("tags[0]", "t0");
            storage.remove("lighthouse");

            assertEquals("", storage.get("lighthouse"));
            assertEquals("bob", storage.get("user.userInfo.name"));
            assertEquals("t0", storage.get("tags[0]"));
            List<GAStorageModel> rows = LitePal.where("key = ?", "user").find(GAStorageModel.class);
            assertEquals(1, rows.size());
            assertEquals("{\"userInfo\":{\"name\":\"bob\"}}", rows.get(0).getValue());
            // Two rows are left, "user" and "tags", because removing "lighthouse" deleted its row.
            assertEquals(2, LitePal.count(GAStorageModel.class));
        } finally {
            // Puts the MMKV back end back even when an assertion above fails.
            storage.init(new MMKVImpl(app));
        }
    }
}
