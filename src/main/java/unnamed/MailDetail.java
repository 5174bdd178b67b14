package unnamed;

/**
 * Laid-out parts of an open mail; the view clears them when the mail is closed.
 */
public class MailDetail {
    public Object header;
    public Object body;
    public Object footer;
    public Object images;
    public Object extra;
}
