package viva.reader.ad.util;

public class GetAd {
}
