/*
 * Keeps two UUID strings, each under its own key, through SharedPrefsHelper's setKeyValue and
 * getValue, and each read passes an empty-string default.
 */
package com.priberix.pop.util

class SharedUtils : SharedPrefsHelper() {

    companion object {

        var legacyUUID: String?
            set(uuid) {
                setKeyValue("old_version_uuid", uuid)
            }
            get() {
                return getValue("old_version_uuid", "")
            }
        var priberixRandomUUID: String?
            set(uuid) {
                setKeyValue("priberix_os_random_uuid", uuid)
            }

            get() {
                return getValue("priberix_os_random_uuid", "")
            }
    }

}
