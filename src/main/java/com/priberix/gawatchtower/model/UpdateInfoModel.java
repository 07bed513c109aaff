/*
 * Data model for update information: polling settings, a list of resource entries, and a free-form
 * action map. The nested types form a tree: UpdateInfoModel holds SettingPoll and Sources, Sources
 * holds SourceModel entries, and each SourceModel holds a Setting with Update and Unzip parts.
 * Every nested type is a non-static inner class, so building one with new needs an instance of the
 * enclosing class. The code holds only fields, accessors and toString, with no logic.
 */
package com.priberix.gawatchtower.model;

import java.util.ArrayList;
import java.util.Map;

public class UpdateInfoModel {
    public SettingPoll setting; //控制项
    public Sources sources; //资源列表
    /**
     * Values are typed Object, so callers must cast each entry to whatever type was stored under
     * its key.
     */
    public Map<String, Object> act; //动作块

    /**
     * Nested parts print through their own toString, and unset parts print as "null".
     */
    @Override
    public String toString() {
        return "UpdateInfoModel{" +
            "setting=" + setting +
            ", sources=" + sources +
            ", act=" + act +
            '}';
    }

    public Map<String, Object> getAct() {
        return act;
    }

    public void setAct(Map<String, Object> act) {
        this.act = act;
    }

    public SettingPoll getSetting() {
        return setting;
    }

    public void setSetting(SettingPoll setting) {
        this.setting = setting;
    }

    public Sources getSources() {
        return sources;
    }

    public void setSources(Sources sources) {
        this.sources = sources;
    }

    /**
     * Holds two polling numbers, time as int and timeInterval as long; this class does not fix
     * their units or ranges.
     */
    public class SettingPoll {
        public int time;
        public long timeInterval;
        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public long getTimeInterval() {
            return timeInterval;
        }

        public void setTimeInterval(long timeInterval) {
            this.timeInterval = timeInterval;
        }

        /**
         * Lists timeInterval before time and wraps both in quotes; for example, time=3 and
         * timeInterval=600 prints SettingPoll{timeInterval='600', time='3'}.
         */
        @Override
        public String toString() {
            return "SettingPoll{" +
                "timeInterval='" + timeInterval + '\'' +
                ", time='" + time + '\'' +
                '}';
        }
    }

    /**
     * Wraps the resource list. The list field has package access, so code outside the package
     * reaches it only through getList and setList, and getList returns null until a list is set.
     */
    public class Sources {
        ArrayList<SourceModel> list;

        public ArrayList<SourceModel> getList() {
            return list;
        }

        public void setList(ArrayList<SourceModel> list) {
            this.list = list;
        }

        /**
         * The explicit null check prints "null" for an unset list, just as plain concatenation
         * would.
         */
        @Override
        public String toString() {
            return "Sources{" +
                "list=" + (list == null ? null : list.toString()) +
                '}';
        }

        /**
         * One resource entry. Because it is nested two levels deep, creating one by hand needs
         * both outer objects, e.g. info.new Sources() and then sources.new SourceModel().
         */
        public class SourceModel {
            public String id; //更新文件模块id
            public String name; //名字
            public int type; //资源类型
            public String dir; //资源的最终存储位置
            public String version; //资源版本号
            public Setting setting; //配置项
            public String link; //使用模板或下载的链接
            public boolean isDownload; //是否下载该模块
            public String delPath; //删除文件的相对路径，通过该地址进行删除
            public String url; //sc模块使用的模块
            public int useOld; //是否是更新老的模块
            public int innerBlock;
            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public int getUseOld() {
                return useOld;
            }

            public void setUseOld(int useOld) {
                this.useOld = useOld;
            }

            public String getDelPath() {
                return delPath;
            }

            public void setDelPath(String delPath) {
                this.delPath = delPath;
            }

            public boolean getIsDownload() {
                return isDownload;
            }

            public void setDownload(boolean download) {
                isDownload = download;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getDir() {
                return dir;
            }

            /**
             * Prints every field, with the nested setting through its own toString; useOld and
             * innerBlock are quoted although they are ints, while type is not.
             */
            @Override
            public String toString() {
                return "SourceModel{" +
                    "name='" + name + '\'' +
                    ", type=" + type +
                    ", dir='" + dir + '\'' +
                    ", version='" + version + '\'' +
                    ", setting=" + setting +
                    ", link='" + link + '\'' +
                    ", isDownload=" + isDownload +
                    ", delPath='" + delPath + '\'' +
                    ", id='" + id + '\'' +
                    ", url='" + url + '\'' +
                    ", useOld='" + useOld + '\'' +
                    ", innerBlock='" + innerBlock + '\'' +
                    '}';
            }

            public int getInnerBlock() {
                return innerBlock;
            }

            public void setInnerBlock(int innerBlock) {
                this.innerBlock = innerBlock;
            }

            public void setDir(String dir) {
                this.dir = dir;
            }

            public String getVersion() {
                return version;
            }

            public void setVersion(String version) {
                this.version = version;
            }

            public Setting getSetting() {
                return setting;
            }

            public void setSetting(Setting setting) {
                this.setting = setting;
            }

            public String getLink() {
                return link;
            }

            public void setLink(String link) {
                this.link = link;
            }

            /**
             * Groups the update and unzip parts of one resource; either can be null if it was
             * never set.
             */
            public class Setting {
                public Update update; //配置Part
                public Unzip unzip; //解压Part

                public Update getUpdate() {
                    return update;
                }

                public void setUpdate(Update update) {
                    this.update = update;
                }

                public Unzip getUnzip() {
                    return unzip;
                }

                public void setUnzip(Unzip unzip) {
                    this.unzip = unzip;
                }

                /**
                 * Checks each part for null before calling its toString, so a Setting with no
                 * parts prints Setting{update=null, unzip=null}.
                 */
                @Override
                public String toString() {
                    return "Setting{" +
                        "update=" + (update == null ? null : update.toString()) +
                        ", unzip=" + (unzip == null ? null : unzip.toString()) +
                        '}';
                }

                /**
                 * Holds a single int flag; isBlock returns that int rather than a boolean, so
                 * callers compare its value themselves.
                 */
                public class Update {
                    public int block;

                    public int isBlock() {
                        return block;
                    }

                    public void setBlock(int block) {
                        this.block = block;
                    }

                    @Override
                    public String toString() {
                        return "update{" +
                            "block='" + block + '\'' +
                            '}';
                    }
                }

                /**
                 * The code fields have package access and default to 0, time defaults to null and
                 * isUnzip to false. With no values set, block 0 and unzipMethod 0 select the first
                 * option listed beside each field.
                 */
                public class Unzip {
                    int block;// "0" 直接替换  "1" 走解压打点
                    String time; // 解压打点间隔时间
                    int type; // 0： 不使用灰度 1： 仅仅使用kill提交开启
                    int unzipMethod; //0： 解压全量块 1：解压增量块 2：若增量块不存在，则解压全量度。
                    int deleteOrigin; //解压前是否删除原模块

                    /**
                     * A separate flag that does not depend on the block or method codes; it starts
                     * false and changes only through setUnzip.
                     */
                    boolean isUnzip = false;

                    public boolean isUnzip() {
                        return isUnzip;
                    }

                    public void setUnzip(boolean unzip) {
                        isUnzip = unzip;
                    }

                    /**
                     * isBlock and isDeleteOrigin both return the raw int code, not a boolean.
                     */
                    public int isBlock() {
                        return block;
                    }

                    public void setBlock(int block) {
                        this.block = block;
                    }

                    public String getTime() {
                        return time;
                    }

                    public void setTime(String time) {
                        this.time = time;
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

                    public void setUnzipMethod(int unzipMethod) {
                        this.unzipMethod = unzipMethod;
                    }

                    public int isDeleteOrigin() {
                        return deleteOrigin;
                    }

                    public void setDeleteOrigin(int deleteOrigin) {
                        this.deleteOrigin = deleteOrigin;
                    }

                    /**
                     * Quotes time, type and unzipMethod but not block or deleteOrigin, so output
                     * with all defaults reads Unzip{block=0, time='null', type='0',
                     * unzipMethod='0', deleteOrigin=0, isUnzip=false}.
                     */
                    @Override
                    public String toString() {
                        return "Unzip{" +
                            "block=" + block +
                            ", time='" + time + '\'' +
                            ", type='" + type + '\'' +
                            ", unzipMethod='" + unzipMethod + '\'' +
                            ", deleteOrigin=" + deleteOrigin +
                            ", isUnzip=" + isUnzip +
                            '}';
                    }
                }
            }
        }
    }
}
