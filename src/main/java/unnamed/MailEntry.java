package unnamed;

/**
 * Mail list entry: sender, recipient, preview and state flags.
 */
public class MailEntry {
    public int mailId;
    public int kind;
    public int status;
    public String sender;
    public String recipient;
    public String subtitle;
    public String preview;
    public String body;
    public String timestamp;
    public boolean unread;
    public boolean claimed;
    public boolean selected;
}
