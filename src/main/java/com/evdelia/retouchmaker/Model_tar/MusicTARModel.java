/*
 * Plain data classes that Gson fills from the catalogue JSON: a top-level "data" array of
 * categories, each with "name" and a "newmusic" song array. Each song has type, title, assets,
 * assetsSize and duration. Device songs reuse the song class through its three-argument
 * constructor.
 */
package com.evdelia.retouchmaker.Model_tar;

import java.util.ArrayList;
import java.util.List;

/**
 * The music catalogue, as read with Gson from the app's assets.
 */
public class MusicTARModel {

    /**
     * The initialiser means getData returns an empty list, not null, when the JSON object has no
     * "data" key.
     */
    private List<MusicCategoryTAR> data = new ArrayList<>();

    public List<MusicCategoryTAR> getData() {
        return data;
    }

    public static class MusicCategoryTAR {

        private String name;
        private List<MusicListTAR> newmusic;

        public MusicCategoryTAR(String name, List<MusicListTAR> newmusic) {
            this.name = name;
            this.newmusic = newmusic;
        }

        public String getName() {
            return name;
        }

        public List<MusicListTAR> getNewmusic() {
            return newmusic;
        }

        public static class MusicListTAR {

            /**
             * Gson builds songs through the no-argument constructor, so catalogue entries without
             * "type" keep "music", as do device songs.
             */
            private String type = "music";
            private String title;
            private String assets;
            /**
             * Boxed, so it can hold null when a catalogue entry omits the size.
             */
            private Integer assetsSize;
            private String duration;

            public MusicListTAR() {
            }

            public MusicListTAR(String title, String duration, Integer assetsSize) {
                this.title = title;
                this.duration = duration;
                this.assetsSize = assetsSize;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getTitle() {
                return title;
            }

            public String getAssets() {
                return assets;
            }

            public Integer getAssetsSize() {
                return assetsSize;
            }

            public String getDuration() {
                return duration;
            }
        }
    }
}
