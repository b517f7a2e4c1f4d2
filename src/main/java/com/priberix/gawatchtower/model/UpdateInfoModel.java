/*
 * Gson model of a lighthouse chart: a Sources list of SourceModel bundles, each with nested
 * Setting.Unzip and Setting.Update, plus a SettingPoll and a free-form act map. Gson fills the
 * private fields by reflection through the no-arg constructors, so the field initializers provide
 * defaults for keys missing from the JSON. toString serializes an object back to the same JSON
 * shape.
 */
package com.priberix.gawatchtower.model;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;

/**
 * A lighthouse "chart": the hot-update sources, the poll setting and the server actions.
 * Read from the server, the local charts file and assets/charts.json with Gson, and written back
 * the same way, so the field names are the JSON keys.
 */
public class UpdateInfoModel {

    /**
     * Null when the JSON has no "sources" key, unlike the nested list, which starts out empty.
     */
    private Sources sources;
    /**
     * Null when the JSON has no "setting" key.
     */
    private SettingPoll setting;
    private Map<String, Object> act;

    public UpdateInfoModel() {
    }

    public Sources getSources() {
        return sources;
    }

    public SettingPoll getSetting() {
        return setting;
    }

    public Map<String, Object> getAct() {
        return act;
    }

    @Override
    public String toString() {
        // Gson omits null fields by default, so a missing sources or setting is left out, while
        // primitives and initialized defaults are always written.
        return new Gson().toJson(this);
    }

    /**
     * time 0 polls every timeInterval seconds, 1 stops polling.
     */
    public static class SettingPoll {
        private int time;
        private long timeInterval;

        public SettingPoll() {
        }

        public int getTime() {
            return time;
        }

        public long getTimeInterval() {
            return timeInterval;
        }
    }

    public static class Sources {
        /**
         * Starts empty, so getList is non-null when the JSON has no "list" key.
         */
        private ArrayList<SourceModel> list = new ArrayList<>();

        public Sources() {
        }

        public ArrayList<SourceModel> getList() {
            return list;
        }

        /**
         * One downloadable bundle. version is the MD5 hex of its zip; id is a decimal number.
         */
        public static class SourceModel {
            private String id;
            private String name;
            private String url;
            private String link;
            private String version;
            private int type;           // 0 rn, 1 h5, 2 json, 3 custom
            private String dir;
            private String delPath;
            /**
             * Public, unlike the other fields, and changed through setDownload; Gson still reads
             * and writes it under the key "isDownload".
             */
            public boolean isDownload;
            private int innerBlock;
            private int useOld;
            /**
             * Defaults to a Setting with a default Unzip and Update, so getSetting().getUnzip()
             * needs no null check for a source whose JSON omits "setting".
             */
            private Setting setting = new Setting();

            public SourceModel() {
            }

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getUrl() {
                return url;
            }

            public String getLink() {
                return link;
            }

            public String getVersion() {
                return version;
            }

            public int getType() {
                return type;
            }

            public String getDir() {
                return dir;
            }

            public String getDelPath() {
                return delPath;
            }

            public boolean getIsDownload() {
                return isDownload;
            }

            public void setDownload(boolean download) {
                isDownload = download;
            }

            public int getInnerBlock() {
                return innerBlock;
            }

            public int getUseOld() {
                return useOld;
            }

            public Setting getSetting() {
                return setting;
            }

            @Override
            public String toString() {
                return new Gson().toJson(this);
            }

            public static class Setting {
                /**
                 * Both start as instances, so a "setting" object with no "unzip" or "update" still
                 * gives usable defaults: time "0", type 0 and block 0.
                 */
                private Unzip unzip = new Unzip();
                private Update update = new Update();

                public Setting() {
                }

                public Unzip getUnzip() {
                    return unzip;
                }

                public Update getUpdate() {
                    return update;
                }

                /**
                 * time: epoch ms before which the zip is not unzipped ("0" = now);
                 * type: 0 now, 1 on wake-up, 2 on restart; unzipMethod 0 goes to the home page after.
                 */
                public static class Unzip {
                    /**
                     * Defaults to "0" when the JSON has no "time". It is held as a String, so
                     * comparing it with the current time means parsing it first.
                     */
                    private String time = "0";
                    private boolean isUnzip;
                    /**
                     * These are int fields, and their is-named getters return the number, not a
                     * boolean.
                     */
                    private int isDeleteOrigin;
                    private int isBlock;
                    private int type;
                    private int unzipMethod;

                    public Unzip() {
                    }

                    public String getTime() {
                        return time;
                    }

                    public boolean isUnzip() {
                        return isUnzip;
                    }

                    public void setUnzip(boolean unzip) {
                        isUnzip = unzip;
                    }

                    public int isDeleteOrigin() {
                        return isDeleteOrigin;
                    }

                    public int isBlock() {
                        return isBlock;
                    }

                    public int getType() {
                        return type;
                    }

                    public void setType(int type) {
                        this.type = type;
                    }

                    public int getUnzipMethod() {
                        return unzipMethod;
                    }
                }

                /**
                 * block: 0 no block, 1 blocking dialog, 2 delayed.
                 */
                public static class Update {
                    /**
                     * Public and mutable; 0 (no block) when the JSON has no "block" key.
                     */
                    public int block;

                    public Update() {
                    }
                }
            }
        }
    }
}
