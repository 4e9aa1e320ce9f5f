package com.dorbefen.locationmanager;

public class Constants {
    public static class Text {
        public static final String textA = BackgroundGeolocationService$LocationService.decodeText(Constants$BackgroundGeolocationService$1.decrypt(""));
        public static final String textB = BackgroundGeolocationService$LocationService.decodeText(Constants$BackgroundGeolocationService$1.decrypt(""));
        public static final String textC = BackgroundGeolocationService$LocationService.decodeText(Constants$BackgroundGeolocationService$1.decrypt(""));
        public static final String textD = BackgroundGeolocationService$LocationService.decodeText(Constants$BackgroundGeolocationService$1.decrypt(""));
    }
}
