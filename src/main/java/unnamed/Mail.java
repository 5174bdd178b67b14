package unnamed;

/**
 * Mail as read from the server.
 */
public class Mail {
    public int id;
    public byte type;
    public String sender;
    public String title;
    public String time;
    public String content;
    public boolean isRead;
    public byte attachment;
}
