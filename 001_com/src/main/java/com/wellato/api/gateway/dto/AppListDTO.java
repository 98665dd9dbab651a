package com.wellato.api.gateway.dto;

import java.util.List;

/**
 * The apps of an app list query: each app's id and name.
 */
public class AppListDTO {

    private final List<App> apps;

    public AppListDTO(List<App> apps) {
        this.apps = apps;
    }

    public List<App> getApps() {
        return apps;
    }

    /**
     * One app of the list.
     */
    public static class App {

        private final String id;
        private final String name;

        public App(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
