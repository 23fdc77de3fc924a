// Stand-in for the Yandex mediation adapter class YandexNative: only its class name is used.
package com.admob.mobileads;

public class YandexNative {
}
