// Stand-in for the host platform's kd.bos.url.UrlService: the domain address comes from the setting (system
// property) kd.domain.url, default http://localhost:8080.
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("kd.domain.url", "http://localhost:8080");
    }
}
