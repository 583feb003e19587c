package viva.reader.pingback;

/**
 * One pingback record: the event code, a url, the page the event happened on and the page it
 * leads to, plus optional extras. PingBackUtil turns it into JSON.
 */
public class PingBackBean {
    private final String eventId;
    private final String url;
    private final String pageId;
    private final String nextPageId;
    private PingBackExtra jsonBeanExtra;

    public PingBackBean(String eventId, String url, String pageId, String nextPageId) {
        this.eventId = eventId;
        this.url = url;
        this.pageId = pageId;
        this.nextPageId = nextPageId;
    }

    public String getEventId() {
        return eventId;
    }

    public String getUrl() {
        return url;
    }

    public String getPageId() {
        return pageId;
    }

    public String getNextPageId() {
        return nextPageId;
    }

    public PingBackExtra getJsonBeanExtra() {
        return jsonBeanExtra;
    }

    public void setJsonBeanExtra(PingBackExtra jsonBeanExtra) {
        this.jsonBeanExtra = jsonBeanExtra;
    }
}
