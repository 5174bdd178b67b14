/*
 * Builds one reusable LCDUI Form that shows a different input screen for each screen-type code:
 * names, posts, chat lines, account details and dynamic field lists. The public entry methods
 * store context (target name, subtitle, key, mode) in fields and then call InfoBuild. InfoBuild
 * records the type in screenType, wipes the previous items and commands, and appends new ones.
 * commandAction later switches on the same screenType to check the entered text and send it
 * through PacketSender or store it in GameData and MenuScreen. closeScreen returns to GameCanvas
 * and drops the singleton, so the next getInstance starts from a fresh form.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;

/**
 * ActiveSession — 输入表单界面，按界面类型构建输入字段和命令，
 * 并处理玩家提交的内容。
 */
public class ActiveSession extends Form implements CommandListener
{
    // ====== 字段 ======
    static final StringTable TEMP_FACE_DICT = new StringTable("TempFaceDictOne.bin");
    /**
     * Set by getInstance and set back to null by clearState. Code that keeps its own reference
     * after closeScreen still holds the old, emptied form.
     */
    public static ActiveSession instance;
    /**
     * Must stay declared above the label fields below. Instance initializers run in textual order,
     * so moving it lower would make every formDict.get call hit a null reference during
     * construction.
     */
    StringTable formDict = new StringTable("FormDesDict.bin");
    private final String titleDict = formDict.get(0);
    private final String titleTable = formDict.get(1);
    private final String titleuser = formDict.get(2);
    private final String titlegou = formDict.get(3);
    /**
     * These three entries come from the static table rather than formDict and are used only when
     * the -27 screen is built.
     */
    private final String titleMain = TEMP_FACE_DICT.get(44);
    private final String entertablen = TEMP_FACE_DICT.get(45);
    private final String table = TEMP_FACE_DICT.get(46);
    /**
     * Set to 0 by showForm and to 1 by Infoshow. It picks the -44 layout (editable subject or
     * read-only subject) and which key sendPost receives.
     */
    private byte postMode;
    /**
     * Stored by InfoKey and passed unchanged as the last argument of sendHotKey when the -27
     * screen is confirmed.
     */
    private String pendingKey;
    /**
     * Used as the post key only when postMode is 1; postMode 0 sends the literal "0" instead.
     */
    private String targetKey;
    private final String inputmsg = formDict.get(4);
    /**
     * Indexed by GameData.facing to build the screen 40 title. A facing of 10 is mapped to index
     * 5, so every other facing value reaching that title must lie in 0..5.
     */
    private String[] menuItemNames = {formDict.get(5), formDict.get(6), formDict.get(7), formDict.get(8), formDict.get(9), formDict.get(10)};
    /**
     * Built on every -27 screen, either as a popup or as an exclusive list, with sizeChoices as
     * its entries.
     */
    private ChoiceGroup rt2;
    /**
     * Each entry is parsed with Integer.parseInt on submit, so every value must stay a plain
     * decimal integer. The build preselects index 1, which gives 100 by default.
     */
    private final String[] sizeChoices = {"10", "100", "500", "1000", "5000"};
    private final String itemLabel = formDict.get(11);
    private final String nameLabel = formDict.get(12);
    private final String recipientLabel = formDict.get(13);
    private final String subjectLabel = formDict.get(14);
    private final String messageLabel = formDict.get(15);
    private final String postSubjectLabel = formDict.get(16);
    private final String postTextLabel = formDict.get(17);
    private final String channelLabel = formDict.get(18);
    private final String okLabel = formDict.get(19);
    private final String sendLabel = formDict.get(20);
    private final String submitLabel = formDict.get(21);
    private final String backLabel = formDict.get(22);
    private final String emoteLabel = formDict.get(23);
    private final String messageEmptyField = formDict.get(24);
    private final String messageRequired = formDict.get(25);
    private final String messageNoChange = formDict.get(26);
    /**
     * The four fixed channel options of screen 40. Their order matters: commandAction maps entry 0
     * to channel 0, entry 1 to 10, entry 2 to 1 and entry 3 to 2 by string comparison.
     */
    private final String[] tablComm = {formDict.get(27), formDict.get(28), formDict.get(29), formDict.get(30)};
    /**
     * Appended after the four tablComm options only when Hero.instance.petName is non-empty; it
     * maps to channel index 4.
     */
    private final String messageHigh = formDict.get(31);
    /**
     * Appended last only when Hero.instance.autoMode is non-zero; it maps to channel index 3.
     */
    private final String tChange = formDict.get(32);
    private final String mlod = formDict.get(33);
    private final String fullname = formDict.get(34);
    private final String inputcaplen = formDict.get(35);
    private final String inpututf8len = formDict.get(36);
    private final String pasukmber = formDict.get(37);
    private final String labelSend = formDict.get(38);
    private final String labelTextItem = formDict.get(39);
    private final String labelOption1 = formDict.get(40);
    private final String labelOption2 = formDict.get(41);
    /**
     * Written first by InfoBuild and read by commandAction to decide how to treat a command. It
     * must match the layout currently on screen, or commandAction will read fields the build never
     * created.
     */
    public byte screenType;
    /**
     * Recreated on every build. clearDisplayable removes it by reference, so the field must still
     * point at the command last added before a rebuild.
     */
    public Command okCommand;       // 确认命令
    private Command extraCommand;   // 附加命令
    private Command spareCommand;   // 备用命令
    private Command cancelCommand;  // 取消命令
    private Command itemCommand;
    /**
     * An 8-character name field on most screens; on -100 it is sized by GameData.retryCount
     * instead.
     */
    private TextField nameField;        // 名称输入字段
    /**
     * Holds the subject on -44 and -37, and on screen 23 the first of the two entry fields.
     */
    private TextField subjectField;
    private Ticker ticker;  // 提示文本
    /**
     * Public so setText can fill it from outside. The builds size it to 75, 500, 10 or 72
     * characters depending on the screen.
     */
    public TextField messageField;      // 消息输入字段
    private TextField titleField;
    private TextField subtitleField;
    private ChoiceGroup typeChoice;     // 选择组
    /**
     * Keeps the chat text while the player leaves screens 40 and 41 for the canvas. insertFace and
     * insertTag edit it and copy it back into messageField.
     */
    public String draftText;
    /** Label of the panel command that opened the name form (screen 20). */
    public String screenMode;
    /**
     * Target of private chat (screen 41), the initial text of the -37 and -100 name fields, and
     * the recipient passed to sendBuildText on -71.
     */
    private String targetName;
    public String subtitle;         // 标题文本
    private String entryTitle;      // 正在保存条目的标题
    /**
     * Refreshed from typeChoice whenever screen 40 or 45 handles a command, before any other check
     * runs.
     */
    private byte selectedChoice = 1;    // 选中的选项索引
    /**
     * Copied from messageField on screens 40, 41 and 45. insertFace and insertTag split draftText
     * at this index, so it must not exceed draftText's length.
     */
    public int caretPosition;
    /**
     * Equals the literal 72 used as the message field size on screens 40 and 41; those builds use
     * the literal and do not read this field.
     */
    public final byte maxTextLength = 72;  // 最大文本编辑长度
    public byte sendFlag;
    private String ownMessage;  // 正在保存条目的消息文本
    /**
     * Parallel to GameData.responseBuffer on screen 21: field i has maximum size responseBuffer[i]
     * and must end up with between 1 and that many trimmed characters.
     */
    private TextField[] inputFields;  // 用户输入字段数组
    /**
     * Account form mode chosen by menu: 0 edits the names, 1 registers, 2 updates details, 3 looks
     * up and 4 changes the password. Both the build and the submit switch read it.
     */
    private byte ended;
    /**
     * The limits 1..20 and 5..11 in these constants match the literal bounds checked in the screen
     * 22 validation. The checks use the literals, so both places must change together.
     */
    private final byte maxFirstLength = 20;  // 第一字段最大长度
    private final byte minSecondLength = 5;  // 第二字段最小长度
    private final byte minFirstLength = 1;   // 第一字段最小长度
    private final byte maxSecondLength = 11; // 第二字段最大长度
    private final byte minSecondPairLength = 5; // 第二对字段最小长度
    private final byte minFirstPairLength = 1;  // 第一对字段最小长度
    private TextField firstField;   // 第一字段
    private TextField secondField;  // 第二字段
    /**
     * Confirmation field in account mode 1; on submit its trimmed text must equal the second field
     * exactly.
     */
    private TextField thirdField;   // 第三字段（确认）
    /**
     * Built with constraint 3, which is TextField.PHONENUMBER. Mode 2 requires it and iconList to
     * be exactly 11 characters long and identical.
     */
    private TextField iconId;
    private TextField iconList;
    /**
     * A popup question list whose selected index is sent with the account update; it uses wrap-on
     * fit policy (value 1 is Choice.TEXT_WRAP_ON).
     */
    private ChoiceGroup groupChoice;
    private TextField trailingField;
    /**
     * Mode 4 requires this field to hold 5..11 trimmed characters and to equal altPhoneField; only
     * altPhoneField's value is sent.
     */
    private TextField phoneField;
    private TextField altPhoneField;
    /**
     * Selects the screen 23 layout. Modes 0 and 2 share the same fields; mode 1 pre-fills from
     * Config.
     */
    private byte modeIndex; // 模式索引
    /**
     * Running count of bracket tags found by insertFace and insertTag. The counting adds onto the
     * current value, so the send paths and each successful insertion reset it to 0.
     */
    private byte tagCount;  // 文本中已有的标签数

    /**
     * Starts as an untitled, empty form; its items, commands and title appear only once one of the
     * entry methods calls InfoBuild.
     */
    public ActiveSession()
    {
        super(null);
    }

    /**
     * 单例操作：获取当前实例，不存在则创建。
     */
    public static ActiveSession getInstance()
    {
        if (instance == null)
        {
            instance = new ActiveSession();
        }

        return instance;
    }

    /**
     * 显示当前界面。
     */
    public void Info()
    {
        ScreenManager.getInstance().show(this);
    }

    /**
     * Both fields are assigned before the build because the -37 layout reads them as the initial
     * text of its name and subject fields.
     */
    public void InfoLocal(String name, String text)
    {
        targetName = name;
        subtitle = text;
        InfoBuild((byte)-37);
    }

    /**
     * postMode must be set before InfoBuild, because the -44 case reads it to choose between an
     * editable 50-character subject and a read-only one.
     */
    public void showForm()
    {
        postMode = 0;
        InfoBuild((byte)-44);
    }

    /**
     * The key is only stored here; it is used later, when the -27 screen is confirmed.
     */
    public void InfoKey(String key)
    {
        pendingKey = key;
        InfoBuild((byte)-27);
    }

    /**
     * Sets postMode to 1, so the -44 screen titles itself with titlegou, shows only the message
     * field and posts under targetKey. The subject text still has to be non-empty, because submit
     * checks subjectField in both modes.
     */
    public void Infoshow(String key, String name, String text)
    {
        postMode = 1;

        targetKey = key;
        targetName = name;
        subtitle = text;

        InfoBuild((byte)-44);
    }

    /**
     * Builds screen 41. Its title is inputmsg followed by the name, and the confirmed message is
     * sent as a chat on channel 0 to this name.
     */
    public void showConfirm(String name)
    {
        targetName = name;
        InfoBuild((byte)41);
    }

    /**
     * The argument is ignored: the -100 screen pre-fills its field from whatever targetName holds
     * from an earlier call.
     */
    public void showNone(String name)
    {
        InfoBuild((byte)-100);
    }

    /**
     * targetName is assigned after the build, which is enough because the -71 screen reads it only
     * when the player confirms.
     */
    public void InfoText(String name)
    {
        InfoBuild((byte)-71);

        this.targetName = name;
    }

    /**
     * 显示账号信息表单。
     */
    public void menu(String title, byte mode)
    {
        MenuScreen.getInstance().clearInput();
        this.subtitle = title;
        this.ended = mode;
        InfoBuild((byte)22);
    }

    /**
     * 显示条目表单。
     */
    public void tabcommand(String title, byte mode)
    {
        this.subtitle = title;
        this.modeIndex = mode;
        InfoBuild((byte)23);
    }

    /**
     * 按界面类型构建输入字段和命令。
     */
    public void InfoBuild(byte type)
    {
        this.screenType = type;
        // Has to run before the command fields are reassigned, because it removes the commands by
        // their old references.
        clearDisplayable();
        ScreenManager.getInstance().show(this);

        switch(type)
        {
            case -101:
                // The nickname from ActionController must be at most 8 characters to fit this
                // field.
                nameField = new TextField(formDict.get(63), ActionController.getInstance().inputText, 8, 0);
                okCommand = new Command(okLabel, 4, 0);
                cancelCommand = new Command(backLabel, 2, 1);
                setTitle(formDict.get(64));
                append(nameField);
                append(formDict.get(65));
                addCommand(cancelCommand);
                addCommand(okCommand);
                break;
            // The layout depends on whether serverPath contains formDict entry 56: one branch
            // shows a fixed label and hint, the other shows a status-based hint and possibly an
            // extra command.
            case -100:
                if (GameData.getInstance().serverPath.indexOf(formDict.get(56)) != -1)
                {
                    // The maximum size comes from GameData.retryCount, the same bound
                    // commandAction enforces on the trimmed length.
                    nameField = new TextField(formDict.get(57), targetName, GameData.getInstance().retryCount, 0);
                    okCommand = new Command(okLabel, 4, 0);
                    cancelCommand = new Command(backLabel, 2, 1);
                    setTitle(Drawable.inputTitle);
                    append(nameField);
                    append(formDict.get(58) + GameData.getInstance().retryCount + formDict.get(59));
                    addCommand(cancelCommand);
                    addCommand(okCommand);
                }
                else
                {
                    nameField = new TextField("", targetName, GameData.getInstance().retryCount, 0);
                    okCommand = new Command(okLabel, 4, 0);
                    cancelCommand = new Command(backLabel, 2, 1);
                    setTitle(GameData.getInstance().serverPath);
                    append(nameField);
                    // The hint joins the dictionary strings with the numeric statusCode and
                    // retryCount, which are the lower and upper length limits checked on submit.
                    append(messageEmptyField + GameData.getInstance().statusCode + messageRequired + GameData.getInstance().retryCount + messageNoChange);
                    addCommand(cancelCommand);
                    addCommand(okCommand);

                    // The extra command is added only when serverPath contains entry 60 or entry
                    // 61. commandAction on -100 returns without acting for any command other than
                    // OK and cancel.
                    if (GameData.getInstance().serverPath.indexOf(formDict.get(60)) != -1 || GameData.getInstance().serverPath.indexOf(formDict.get(61)) != -1)
                    {
                        extraCommand = new Command(formDict.get(62), 4, 1);
                        addCommand(extraCommand);
                    }
                }
                break;
            case -71:
                messageField = new TextField("", "", 75, 0);
                okCommand = new Command(sendLabel, 4, 0);
                cancelCommand = new Command(backLabel, 2, 1);
                setTitle(formDict.get(68));
                append(messageField);
                addCommand(okCommand);
                addCommand(cancelCommand);
                break;
            case -70:
                // Choice type 4 is Choice.POPUP. Submit sends the selected index plus one, so the
                // first label of GameConfig.partLabels is sent as 1.
                typeChoice = new ChoiceGroup(formDict.get(66), 4, GameConfig.partLabels, null);
                messageField = new TextField("", "", 75, 0);
                okCommand = new Command(sendLabel, 4, 0);
                cancelCommand = new Command(backLabel, 2, 1);
                setTitle(formDict.get(67));
                append(typeChoice);
                append(messageField);
                addCommand(okCommand);
                addCommand(cancelCommand);
                break;
            case -44:
                // postMode 0 gives an editable 50-character subject that is appended; postMode 1
                // gives a 20-character field with constraint 131072 (TextField.UNEDITABLE) that is
                // never appended.
                if (postMode == 0)
                {
                    this.subjectField = new TextField(postSubjectLabel, subtitle, 50, 0);
                }
                else if (postMode == 1)
                {
                    this.subjectField = new TextField(postSubjectLabel, subtitle, 20, 131072);
                }

                // Allows up to 500 characters; the only submit check is that the trimmed text is
                // not empty.
                this.messageField = new TextField(postTextLabel, "", 500, 0);
                this.okCommand = new Command(submitLabel, 4, 0);
                this.cancelCommand = new Command(backLabel, 2, 1);

                if (postMode == 1)
                {
                    setTitle(titlegou);
                }
                else if (postMode == 0)
                {
                    setTitle(titleuser);
                    append(subjectField);
                }

                append(messageField);
                addCommand(okCommand);
                addCommand(cancelCommand);
                break;
            case -37:
                // The name is capped at 8 characters and the subject at 6. Submit needs at least 2
                // trimmed name characters and non-empty subject and message.
                nameField = new TextField(recipientLabel, targetName, 8, 0);
                subjectField = new TextField(subjectLabel, subtitle, 6, 0);
                messageField = new TextField(messageLabel, "", 75, 0);
                this.okCommand = new Command(sendLabel, 4, 0);
                this.cancelCommand = new Command(backLabel, 2, 1);
                setTitle(titleTable);
                append(nameField);
                append(subjectField);
                append(messageField);
                addCommand(okCommand);
                addCommand(cancelCommand);
                break;
            case -27:
                // Created and later assigned, but never appended to this screen; only rt2 and
                // messageField are shown.
                subjectField = new TextField(entertablen, "", 5, TextField.NUMERIC);
                messageField = new TextField(table, "", 10, 0);
                this.okCommand = new Command(submitLabel, 4, 0);
                this.cancelCommand = new Command(backLabel, 2, 1);

                // ScreenManager.popupChoice chooses between a popup (type 4) and an exclusive list
                // (type 1) of sizes; both hold the same entries.
                if (ScreenManager.getInstance().popupChoice)
                {
                    rt2 = new ChoiceGroup(TEMP_FACE_DICT.get(47), 4, sizeChoices, null);
                }
                else
                {
                    rt2 = new ChoiceGroup(TEMP_FACE_DICT.get(47), 1, sizeChoices, null);
                }

                // Preselects the second size, so with sizeChoices as defined the default amount is
                // 100.
                rt2.setSelectedIndex(1, true);
                setTitle(titleMain);
                append(rt2);
                append(messageField);
                addCommand(cancelCommand);
                addCommand(okCommand);
                setCommandListener(this);
                break;
            case -23:
                setTitle(labelOption2);
                // The field starts with GameData.footerText, which must be at most 8 characters
                // long.
                nameField = new TextField(labelOption1, GameData.getInstance().footerText, 8, 0);
                okCommand = new Command(okLabel, 4, 0);
                cancelCommand = new Command(backLabel, 2, 1);
                append(nameField);
                addCommand(cancelCommand);
                addCommand(okCommand);
                break;
            case -19:
                setTitle(titleDict);
                // Both fields start with the stored GameData texts and are capped at 24 characters
                // each.
                titleField = new TextField(labelSend, GameData.getInstance().titleText, 24, 0);
                subtitleField = new TextField(labelTextItem, GameData.getInstance().subtitleText, 24, 0);
                okCommand = new Command(okLabel, 4, 0);
                cancelCommand = new Command(backLabel, 2, 1);
                append(titleField);
                append(subtitleField);
                addCommand(cancelCommand);
                addCommand(okCommand);
                break;
            case 19:
                // If building the field fails, for example because playerName is longer than 8
                // characters, the screen closes at once instead of showing a half-built form.
                try
                {
                    nameField = new TextField(nameLabel, MenuScreen.getInstance().nameBuffer, 8, 0);
                    okCommand = new Command(okLabel, 4, 0);
                    cancelCommand = new Command(backLabel, 2, 1);
                }
                catch (Exception e)
                {
                    closeScreen();
                    return;
                }

                setTitle(titleDict);
                append(nameField);
                append(formDict.get(42));
                addCommand(cancelCommand);
                addCommand(okCommand);
                break;
            case 20:
                // Same layout as case 19 but starts empty; on submit the name goes to a packet
                // chosen by the pending action instead of MenuScreen.
                nameField = new TextField(nameLabel, "", 8, 0);
                okCommand = new Command(okLabel, 4, 0);
                cancelCommand = new Command(backLabel, 2, 1);
                setTitle(titleDict);
                append(nameField);
                append(formDict.get(42));
                addCommand(cancelCommand);
                addCommand(okCommand);
                break;
            case 21:
                setTitle(GameData.getInstance().serverPath);

                // Builds one field per responseBuffer entry. Entry i gives the maximum size of
                // field i and menuLabels[i] its label, so menuLabels needs at least as many
                // entries as responseBuffer.
                if (GameData.getInstance().responseBuffer != null && GameData.getInstance().responseBuffer.length > 0)
                {
                    inputFields = new TextField[GameData.getInstance().responseBuffer.length];

                    for (int i = 0; i < GameData.getInstance().responseBuffer.length; ++i)
                    {
                        inputFields[i] = new TextField(GameData.getInstance().menuLabels[i], "", GameData.getInstance().responseBuffer[i], 0);
                        append(inputFields[i]);
                    }
                }

                okCommand = new Command(okLabel, 4, 0);
                cancelCommand = new Command(backLabel, 2, 1);
                // The trailing text item is appended even when no fields were built; OK on such a
                // form then does nothing.
                append(formDict.get(55));
                addCommand(cancelCommand);
                addCommand(okCommand);
                break;
            case 22:
                setTitle(subtitle);

                switch(ended)
                {
                    case 0:
                    {
                        String firstText;
                        String secondText;

                        // GameData's stored names are used only when both are non-null; otherwise
                        // both come from MenuScreen. A stored first name over 20 or second over 11
                        // characters would make the TextField constructor throw.
                        if (GameData.getInstance().nameText != null && GameData.getInstance().dateText != null)
                        {
                            firstText = GameData.getInstance().nameText;
                            secondText = GameData.getInstance().dateText;
                        }
                        else
                        {
                            firstText = MenuScreen.getInstance().nameInput;
                            secondText = MenuScreen.getInstance().idInput;
                        }

                        firstField = new TextField(formDict.get(43), firstText, 20, 0);
                        secondField = new TextField(formDict.get(44), secondText, 11, 0);
                        append(firstField);
                        append(secondField);
                        break;
                    }
                    case 1:
                        // Registration layout: the second field and its confirmation are both
                        // capped at 11 characters, and submit requires them to be equal.
                        firstField = new TextField(formDict.get(43), "", 20, 0);
                        secondField = new TextField(formDict.get(44), "", 11, 0);
                        thirdField = new TextField(formDict.get(45), "", 11, 0);
                        append(firstField);
                        append(secondField);
                        append(thirdField);
                        append(formDict.get(46));
                        break;
                    case 2:
                        // Update layout: the second field is sized 20 here, but submit still
                        // rejects more than 11 trimmed characters and requires it to equal
                        // MenuScreen.lastName.
                        firstField = new TextField(formDict.get(43), MenuScreen.getInstance().nameInput, 20, 0);
                        secondField = new TextField(formDict.get(44), "", 20, 0);
                        iconId = new TextField(formDict.get(47), "", 20, 3);
                        iconList = new TextField(formDict.get(48), "", 20, 3);
                        groupChoice = new ChoiceGroup(Drawable.questionTitle, 4, Drawable.questionList, null);
                        groupChoice.setFitPolicy(1);
                        trailingField = new TextField(Drawable.answerLabel, "", 20, 0);
                        append(firstField);
                        append(secondField);
                        append(iconId);
                        append(iconList);
                        append(groupChoice);
                        append(trailingField);
                        break;
                    case 3:
                        // A single field for the lookup; submit accepts 1..20 trimmed characters.
                        firstField = new TextField(formDict.get(43), "", 20, 0);
                        append(firstField);
                        append(formDict.get(49));
                        break;
                    case 4:
                        // Password-change layout: the first field is pre-filled from
                        // MenuScreen.firstName; the last two are a value and its confirmation.
                        firstField = new TextField(formDict.get(43), MenuScreen.getInstance().nameInput, 20, 0);
                        secondField = new TextField(formDict.get(50), "", 11, 0);
                        phoneField = new TextField(formDict.get(51), "", 11, 0);
                        altPhoneField = new TextField(formDict.get(52), "", 11, 0);
                        append(firstField);
                        append(secondField);
                        append(phoneField);
                        append(altPhoneField);
                        break;
                    // Any other mode shows only the title and commands, and OK then returns
                    // without acting.
                    default:
                        break;
                }

                okCommand = new Command(okLabel, 4, 0);
                cancelCommand = new Command(backLabel, 2, 1);
                addCommand(cancelCommand);
                addCommand(okCommand);
                break;
            case 23:
                setTitle(subtitle);

                // modeIndex 0 and 2 give an empty subject and message; 1 gives two 11-character
                // fields filled from Config when either value is non-null.
                switch(modeIndex)
                {
                    case 0:
                    case 2:
                        subjectField = new TextField(formDict.get(14), "", 20, 0);
                        messageField = new TextField(formDict.get(55), "", 500, 0);
                        break;
                    case 1:
                    {
                        String modeName;
                        String modeKey;

                        // Both values are copied as soon as one of them is non-null, so a null
                        // partner reaches the TextField constructor as null.
                        if (Config.account != null || Config.password != null)
                        {
                            modeName = Config.account;
                            modeKey = Config.password;
                        }
                        else
                        {
                            modeName = "";
                            modeKey = "";
                        }

                        subjectField = new TextField(formDict.get(53), modeName, 11, 0);
                        messageField = new TextField(formDict.get(54), modeKey, 11, 0);
                        break;
                    }
                    default:
                        break;
                }

                append(subjectField);
                append(messageField);
                okCommand = new Command(okLabel, 4, 0);
                cancelCommand = new Command(backLabel, 2, 1);
                addCommand(cancelCommand);
                addCommand(okCommand);
                break;
            case 40:
            {
                // targetName must fit 8 characters and draftText 72, or the TextField constructor
                // throws.
                nameField = new TextField(nameLabel, targetName, 8, 0);
                messageField = new TextField(messageLabel, draftText, 72, 0);
                okCommand = new Command(okLabel, 4, 0);
                cancelCommand = new Command(backLabel, 2, 10);
                // Counts the optional channel entries: one for a non-empty petName and one for a
                // non-zero autoMode, so the list holds 4, 5 or 6 options.
                byte extraCount = 0;

                if (!Hero.instance.petName.equals(""))
                {
                    ++extraCount;
                }

                if (Hero.instance.autoMode != 0)
                {
                    ++extraCount;
                }

                String[] options = new String[tablComm.length + extraCount];

                for (byte i = 0; i < tablComm.length; ++i)
                {
                    options[i] = tablComm[i];
                }

                // Optional entries are filled in a fixed order. With both present, index 4 is
                // messageHigh and 5 is tChange; with only autoMode set, tChange sits at index 4.
                byte optionIndex = 0;

                if (!Hero.instance.petName.equals(""))
                {
                    options[tablComm.length + optionIndex] = messageHigh;
                    ++optionIndex;
                }

                if (Hero.instance.autoMode != 0)
                {
                    options[tablComm.length + optionIndex] = tChange;
                    ++optionIndex;
                }

                typeChoice = new ChoiceGroup(channelLabel, 1, options, null);

                // rowCount 5 selects tChange where it exists (index 5 when a pet name is present,
                // index 4 otherwise) and falls back to index 1 when autoMode is 0 and tChange is
                // absent.
                if (GameData.getInstance().rowCount == 5)
                {
                    if (Hero.instance.autoMode == 0)
                    {
                        typeChoice.setSelectedIndex(1, true);
                    }
                    else if (Hero.instance.petName.length() <= 0)
                    {
                        typeChoice.setSelectedIndex(4, true);
                    }
                    else
                    {
                        typeChoice.setSelectedIndex(5, true);
                    }
                }
                else if (GameData.getInstance().rowCount == 4 && Hero.instance.petName.length() > 0)
                {
                    typeChoice.setSelectedIndex(4, true);
                }
                else
                {
                    // facing holds the channel index last sent, and this switch maps it back to
                    // list positions: 0→0, 1→2, 2→3, 3→tChange, 4→messageHigh, 10→1. Cases 3 and 4
                    // fall back to index 1 when their optional entry is absent.
                    switch(GameData.getInstance().facing)
                    {
                        case 0:
                            typeChoice.setSelectedIndex(0, true);
                            break;
                        case 1:
                            typeChoice.setSelectedIndex(2, true);
                            break;
                        case 2:
                            typeChoice.setSelectedIndex(3, true);
                            break;
                        case 3:
                            if (Hero.instance.autoMode == 0)
                            {
                                typeChoice.setSelectedIndex(1, true);
                            }
                            else if (Hero.instance.petName.length() <= 0)
                            {
                                typeChoice.setSelectedIndex(4, true);
                            }
                            else
                            {
                                typeChoice.setSelectedIndex(5, true);
                            }
                            break;
                        case 4:
                            if (Hero.instance.petName.length() <= 0)
                            {
                                typeChoice.setSelectedIndex(1, true);
                            }
                            else
                            {
                                typeChoice.setSelectedIndex(4, true);
                            }
                            break;
                        case 10:
                            typeChoice.setSelectedIndex(1, true);
                            break;
                        default:
                            break;
                    }
                }

                // facing 10 takes the last title entry, index 5; any other facing indexes
                // menuItemNames directly.
                if (GameData.getInstance().facing == 10)
                {
                    setTitle(inputmsg + menuItemNames[5]);
                }
                else
                {
                    setTitle(inputmsg + menuItemNames[GameData.getInstance().facing]);
                }

                // Appended in this order, the items sit at indices 0, 1 and 2. The delete(3) calls
                // in commandAction target an item after these three.
                append(messageField);
                append(nameField);
                append(typeChoice);
                // itemCommand and extraCommand both have type OK with priorities 2 and 1;
                // commandAction tells them apart by reference, not by type.
                itemCommand = new Command(itemLabel, 4, 2);
                addCommand(itemCommand);
                addCommand(cancelCommand);
                addCommand(okCommand);
                extraCommand = new Command(emoteLabel, 4, 1);
                addCommand(extraCommand);
                break;
            }
            case 41:
                messageField = new TextField(messageLabel, draftText, 72, 0);
                okCommand = new Command(okLabel, 4, 0);
                // Here the cancel command has type OK (4) rather than BACK, so only its reference
                // identifies it as cancel in commandAction.
                cancelCommand = new Command(backLabel, 4, 10);
                itemCommand = new Command(itemLabel, 4, 2);
                extraCommand = new Command(emoteLabel, 4, 1);
                setTitle(inputmsg + targetName);
                append(messageField);
                addCommand(okCommand);
                addCommand(cancelCommand);
                addCommand(extraCommand);
                addCommand(itemCommand);
                break;
            default:
                break;
        }

        // The listener is set for every type, including types with no layout, so commands always
        // reach commandAction.
        setCommandListener(this);
    }

    /**
     * 清除表单项和命令。
     */
    private void clearDisplayable()
    {
        try
        {
            // Deletes from the last item to the first, so the indices not yet visited stay valid.
            // The byte loop variable assumes the form holds at most 127 items.
            for (byte i = (byte)(size() - 1); i >= 0; --i)
            {
                delete(i);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            // Uses the command references left by the previous build. A reference that is null or
            // no longer on the form goes through the same call, and the catch absorbs any failure.
            removeCommand(okCommand);
            removeCommand(cancelCommand);
            removeCommand(extraCommand);
            removeCommand(spareCommand);
            removeCommand(itemCommand);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 命令动作 —— 按界面类型处理玩家的输入命令。
     */
    public void commandAction(Command command, Displayable displayable)
    {
        setTicker(null);

        try
        {
            switch(screenType)
            {
                case -101:
                    if (command == cancelCommand)
                    {
                        closeScreen();
                        return;
                    }

                    if (command == okCommand)
                    {
                        // The trimmed length is cast to byte; a whitespace-only entry is cleared
                        // and rejected with formDict entry 75.
                        if ((byte)nameField.getString().trim().length() <= 0)
                        {
                            nameField.setString("");
                            showTicker(formDict.get(75));
                            return;
                        }

                        ActionController.getInstance().inputText = nameField.getString().trim();
                        closeScreen();
                    }

                    return;
                case -100:
                {
                    if (command == cancelCommand)
                    {
                        closeScreen();
                        return;
                    }

                    if (command != okCommand)
                    {
                        return;
                    }

                    // Rejects a name that contains an ASCII space or an ideographic space (U+3000)
                    // anywhere, including before trimming.
                    if (!(nameField.getString().indexOf(" ") == -1 && nameField.getString().indexOf("\u3000") == -1))
                    {
                        showTicker(formDict.get(88));
                        return;
                    }

                    // The trimmed length is cast to byte, so the later comparisons assume it stays
                    // within 127.
                    byte length = (byte)nameField.getString().trim().length();

                    // Requires at least statusCode characters. For example, with statusCode 4 a
                    // 3-character name gives 3 <= 3 and is rejected.
                    if (length <= GameData.getInstance().statusCode - 1)
                    {
                        nameField.setString("");
                        showTicker(pasukmber + GameData.getInstance().statusCode + messageNoChange);
                        return;
                    }

                    // Compares the untrimmed text with Hero.instance.lastInput, so the same name
                    // with extra outer whitespace is not caught here.
                    if (nameField.getString().equals(Hero.instance.lastInput))
                    {
                        nameField.setString("");
                        showTicker(fullname);
                        return;
                    }

                    // A name longer than retryCount returns without a message and leaves the form
                    // open.
                    if (length > GameData.getInstance().retryCount)
                    {
                        return;
                    }

                    String text = nameField.getString().trim();

                    // With no mainMenu the entered text is discarded and the screen simply closes
                    // below.
                    if (GameData.getInstance().mainMenu != null)
                    {
                        // Reads the newest ActionEntry, so itemList must not be empty when this
                        // screen is confirmed.
                        byte entryCount = (byte)GameData.getInstance().itemList.size();
                        ActionEntry entry = (ActionEntry)GameData.getInstance().itemList.elementAt(entryCount - 1);
                        short row;

                        // Entries of type 10 and 11 take their row from the ActionController
                        // cursor; all others take it from GameData.selectedIndex.
                        if (entry.type != 10 && entry.type != 11)
                        {
                            row = (short)GameData.getInstance().selectedIndex;
                        }
                        else
                        {
                            row = ActionController.getInstance().getCursorIndex();
                        }

                        // Multi-step input: while a later step exists, the text is stored in
                        // infoText, the current step's script runs and dialogStep advances. With 3
                        // steps, steps 0 and 1 run scripts and the third confirmation sends a
                        // packet.
                        if (entry != null && entry.steps != null && entry.steps[row] != null && GameData.getInstance().dialogStep + 1 < entry.steps[row].length)
                        {
                            GameData.getInstance().infoText = text;
                            String stepText = entry.steps[row][GameData.getInstance().dialogStep].text;
                            byte stepType = entry.steps[row][GameData.getInstance().dialogStep].type;
                            ActionController.getInstance().openMessage(stepText, 0, row, stepType, 0);
                            GameData.getInstance().dialogStep++;
                        }
                        else
                        {
                            int target;

                            // With only one entry, the target comes from the per-row targetIds;
                            // otherwise the entry's single targetId is used.
                            if (entryCount == 1)
                            {
                                target = entry.targetIds[row];
                            }
                            else
                            {
                                target = entry.targetId;
                            }

                            byte action = entry.action;
                            int npcId = GameData.getInstance().mainMenu.roleId;

                            // Sends one of four packet kinds: item input when menuTable exists
                            // (count is expPoints, or 1 when that is 0), short input for type 10,
                            // counted input when expPoints is non-zero, and plain input otherwise.
                            if (GameData.getInstance().menuTable != null)
                            {
                                ItemData item = (ItemData)GameData.getInstance().menuTable.get(new Integer(ActionController.getInstance().getSelectedItemId()));
                                PacketSender.getInstance().sendItemStrings(npcId, action, target, (byte)0, (byte) ActionController.getInstance().getSelectedItemId(), item.itemId, GameData.getInstance().expPoints == 0 ? 1 : GameData.getInstance().expPoints, text, "", "");
                            }
                            else if (entry.type == 10)
                            {
                                PacketSender.getInstance().sendItemSingleText(npcId, action, target, text);
                            }
                            else if (GameData.getInstance().expPoints != 0)
                            {
                                PacketSender.getInstance().sendItemNotes(npcId, action, target, (byte)ActionController.getInstance().getCursorIndex(), GameData.getInstance().expPoints, text, "", "");
                            }
                            else
                            {
                                PacketSender.getInstance().sendItemText(npcId, action, target, (byte)ActionController.getInstance().getCursorIndex(), text);
                            }

                            // Sets the canvas to wait only after a packet was actually sent, not
                            // after a script step.
                            GameCanvas.getInstance().setDialogOpen(true);
                        }
                    }

                    // Reached by every OK path that passes validation, whether a script step ran
                    // or a packet was sent.
                    closeScreen();
                    return;
                }
                case -71:
                    if (command == cancelCommand)
                    {
                        closeScreen();
                        return;
                    }

                    if (command == okCommand)
                    {
                        if (messageField.getString().trim().length() < 1)
                        {
                            showTicker(inputcaplen);
                            return;
                        }

                        // The name is sent as stored and the message trimmed; an empty trimmed
                        // message was rejected just above.
                        PacketSender.getInstance().sendStringPair(targetName, messageField.getString().trim());
                        closeScreen();
                    }

                    return;
                case -70:
                    if (command == cancelCommand)
                    {
                        closeScreen();
                        return;
                    }

                    if (command == okCommand)
                    {
                        if (messageField.getString().trim().length() < 1)
                        {
                            showTicker(inputcaplen);
                            return;
                        }

                        // The index is shifted by one so that channels start at 1; the message is
                        // sent untrimmed.
                        PacketSender.getInstance().sendByteString((byte)(typeChoice.getSelectedIndex() + 1), messageField.getString());
                        closeScreen();
                    }

                    return;
                case -44:
                    if (command == cancelCommand)
                    {
                        closeScreen();
                        return;
                    }

                    if (command != okCommand)
                    {
                        return;
                    }

                    // Checked in both post modes, so even the read-only postMode 1 subject must
                    // carry text.
                    if (subjectField.getString().trim().length() < 1)
                    {
                        showTicker(inpututf8len);
                        return;
                    }

                    if (messageField.getString().trim().length() < 1)
                    {
                        showTicker(inputcaplen);
                        return;
                    }

                    // Waiting is switched on before the post is sent; the effect layer is then
                    // closed and dropped before the form closes.
                    GameCanvas.getInstance().setDialogOpen(true);

                    // postMode 0 posts under the literal key "0", postMode 1 under targetKey; any
                    // other value sends nothing but still closes.
                    if (postMode == 0)
                    {
                        PacketSender.getInstance().sendStringsWithShort("0", subjectField.getString(), messageField.getString(), (short)GameData.getInstance().stageNumber);
                    }
                    else if (postMode == 1)
                    {
                        PacketSender.getInstance().sendStringsWithShort(targetKey, subjectField.getString(), messageField.getString(), (short)GameData.getInstance().stageNumber);
                    }

                    if (GameCanvas.getInstance().effectLayer != null)
                    {
                        GameCanvas.getInstance().effectLayer.close();
                        GameCanvas.getInstance().effectLayer = null;
                    }

                    closeScreen();
                    return;
                case -37:
                    if (command == cancelCommand)
                    {
                        closeScreen();
                        return;
                    }

                    if (command == okCommand)
                    {
                        // Requires at least 2 trimmed name characters. The three fields are then
                        // sent untrimmed.
                        if (nameField.getString().trim().length() <= 1)
                        {
                            nameField.setString("");
                            showTicker(mlod);
                            return;
                        }

                        if (subjectField.getString().trim().length() < 1)
                        {
                            showTicker(inpututf8len);
                            return;
                        }

                        if (messageField.getString().trim().length() < 1)
                        {
                            showTicker(inputcaplen);
                            return;
                        }

                        PacketSender.getInstance().sendThreeStrings(nameField.getString(), subjectField.getString(), messageField.getString());
                        // Resets GameData.directionC and refreshes the controller after sending,
                        // before the form closes.
                        GameData.getInstance().directionC = 0;
                        ActionController.getInstance().reloadCurrent();
                        closeScreen();
                    }

                    return;
                case -27:
                {
                    if (command == cancelCommand)
                    {
                        // titleForeground is cleared on cancel as well as on a successful send.
                        GameData.titleForeground = null;
                        closeScreen();
                        return;
                    }

                    if (command == okCommand)
                    {
                        if (messageField.getString().trim().length() < 1)
                        {
                            showTicker(TEMP_FACE_DICT.get(58));
                            return;
                        }

                        GameCanvas.getInstance().setDialogOpen(true);

                        // sizeChoices holds no null entries, so amount is always parsed from the
                        // selection and the 100 default is never used.
                        String size = sizeChoices[rt2.getSelectedIndex()];
                        int amount = 100;

                        if (size != null)
                        {
                            amount = Integer.parseInt(sizeChoices[rt2.getSelectedIndex()]);
                        }

                        // verifyInfo entries 1 and 2 must be decimal integers; a
                        // NumberFormatException reaches the outer catch, which closes the screen
                        // without sending.
                        PacketSender.getInstance().sendDetails(GameData.getInstance().verifyInfo[0], Integer.parseInt(GameData.getInstance().verifyInfo[1]), Integer.parseInt(GameData.getInstance().verifyInfo[2]), GameConfig.connectMode, "", amount, messageField.getString(), pendingKey);
                        GameData.titleForeground = null;

                        if (GameCanvas.getInstance().effectLayer != null)
                        {
                            GameCanvas.getInstance().effectLayer.close();
                            GameCanvas.getInstance().effectLayer = null;
                        }

                        closeScreen();
                    }

                    return;
                }
                case -23:
                    if (command == cancelCommand)
                    {
                        closeScreen();
                        return;
                    }

                    if (command == okCommand)
                    {
                        if ((byte)nameField.getString().trim().length() <= 0)
                        {
                            nameField.setString("");
                            showTicker(formDict.get(71));
                            return;
                        }

                        // Stored trimmed. When no map layer exists yet, the screen manager is
                        // moved to screen 4, state 3 first, so the message has a screen to show
                        // on.
                        GameData.getInstance().footerText = nameField.getString().trim();

                        if (GameCanvas.getInstance().mapLayer == null)
                        {
                            ScreenManager.getInstance().setScreen(4);
                            ScreenManager.getInstance().setState((byte)3);
                        }

                        ActionController.getInstance().openScreen((byte)-24, formDict.get(72));
                        closeScreen();
                    }

                    return;
                case -19:
                {
                    if (command == cancelCommand)
                    {
                        closeScreen();
                        return;
                    }

                    if (command == okCommand)
                    {
                        // Both texts must be non-empty after trimming; otherwise both fields are
                        // cleared and the form stays open with a message.
                        byte titleLength = (byte)titleField.getString().trim().length();
                        byte subtitleLength = (byte)subtitleField.getString().trim().length();

                        if (titleLength > 0 && subtitleLength > 0)
                        {
                            GameData.getInstance().titleText = titleField.getString().trim();
                            GameData.getInstance().subtitleText = subtitleField.getString().trim();
                            GameHud.getInstance().openDialog((byte)-20, formDict.get(74));
                            closeScreen();
                            return;
                        }

                        titleField.setString("");
                        subtitleField.setString("");
                        showTicker(formDict.get(73));
                    }

                    return;
                }
                case 19:
                {
                    if (command == cancelCommand)
                    {
                        closeScreen();
                        return;
                    }

                    if (command != okCommand)
                    {
                        return;
                    }

                    // Names with any ASCII or ideographic space skip straight to formDict entry
                    // 76.
                    if (nameField.getString().indexOf(" ") == -1 && nameField.getString().indexOf("\u3000") == -1)
                    {
                        byte length = (byte)nameField.getString().trim().length();

                        if (length <= 1)
                        {
                            nameField.setString("");
                            showTicker(mlod);
                            return;
                        }

                        // Repeating the last input is rejected only when GameConfig.speed is 1.
                        if (GameConfig.speed == 1 && nameField.getString().equals(Hero.instance.lastInput))
                        {
                            nameField.setString("");
                            showTicker(fullname);
                            return;
                        }

                        // A trimmed length of 2..8 is accepted; the 8-character field size
                        // normally keeps longer input out, and the code returns silently if it
                        // still appears.
                        if (length <= 8)
                        {
                            String name = nameField.getString().trim();
                            // The name and nameState 1 are stored before the form closes so that
                            // refreshSaveSlot sees them.
                            MenuScreen.getInstance().nameBuffer = name;
                            MenuScreen.getInstance().nameState = 1;

                            if (GameConfig.speed != 1)
                            {
                            }

                            closeScreen();
                            MenuScreen.getInstance().refreshSaveSlot();
                        }

                        return;
                    }

                    showTicker(formDict.get(76));
                    return;
                }
                case 20:
                {
                    if (command == cancelCommand)
                    {
                        closeScreen();
                        return;
                    }

                    if (command != okCommand)
                    {
                        return;
                    }

                    if (nameField.getString().indexOf(" ") == -1 && nameField.getString().indexOf("\u3000") == -1)
                    {
                        byte length = (byte)nameField.getString().trim().length();

                        if (length <= 1)
                        {
                            nameField.setString("");
                            showTicker(mlod);
                            return;
                        }

                        if (GameConfig.speed == 1 && nameField.getString().equals(Hero.instance.lastInput))
                        {
                            nameField.setString("");
                            showTicker(fullname);
                            return;
                        }

                        if (length <= 8)
                        {
                            String name = nameField.getString().trim();

                            // Without a map layer nothing is sent; the valid name is dropped and
                            // the screen just closes.
                            if (GameCanvas.getInstance().mapLayer != null)
                            {
                                // The pending action picks the packet: -50 sends a name action of
                                // kind 1, -33/-32/-31 send kind 2 with sub-kinds 3/2/1, 34 sends a
                                // query and 35 an invite. Other values send nothing.
                                switch(ActionController.getInstance().getMode())
                                {
                                    case -50:
                                        PacketSender.getInstance().sendNameAction((byte)1, name);
                                        break;
                                    case -33:
                                        PacketSender.getInstance().sendBytePairText((byte)2, (byte)3, name);
                                        break;
                                    case -32:
                                        PacketSender.getInstance().sendBytePairText((byte)2, (byte)2, name);
                                        break;
                                    case -31:
                                        PacketSender.getInstance().sendBytePairText((byte)2, (byte)1, name);
                                        break;
                                    case 34:
                                        PacketSender.getInstance().sendLookupName(name);
                                        break;
                                    case 35:
                                        PacketSender.getInstance().sendSearchName(name);
                                        break;
                                    default:
                                        break;
                                }
                            }

                            closeScreen();
                        }

                        return;
                    }

                    showTicker(formDict.get(76));
                    return;
                }
                case 21:
                {
                    // Cancel pops the newest itemList entry, the same entry that a successful
                    // submit would send and pop.
                    if (command == cancelCommand)
                    {
                        int size = GameData.getInstance().itemList.size();
                        GameData.getInstance().itemList.removeElementAt(size - 1);
                        closeScreen();
                        return;
                    }

                    if (command == okCommand)
                    {
                        boolean blNameAllowed = true;

                        if (GameData.getInstance().responseBuffer == null || GameData.getInstance().responseBuffer.length <= 0)
                        {
                            return;
                        }

                        int count = GameData.getInstance().responseBuffer.length;

                        if (count > 0)
                        {
                            // menuLabels is replaced with a fresh array before any field is
                            // checked. Entries are filled in field order until the first failing
                            // field.
                            GameData.getInstance().menuLabels = new String[count];

                            for (int i = 0; i < count; ++i)
                            {
                                byte length = (byte)inputFields[i].getString().trim().length();

                                // Each field must hold between 1 and responseBuffer[i] trimmed
                                // characters; the first field that fails shows a message and stops
                                // the loop.
                                if (length <= 0 || length > GameData.getInstance().responseBuffer[i])
                                {
                                    blNameAllowed = false;
                                    showTicker(inputcaplen);
                                    break;
                                }

                                GameData.getInstance().menuLabels[i] = inputFields[i].getString().trim();
                            }
                        }

                        if (blNameAllowed)
                        {
                            // Sends totalCount (cast to short), the entry's action and targetId,
                            // and the entered values, then removes the entry so itemList no longer
                            // holds it.
                            short total = (short)GameData.getInstance().totalCount;
                            int size = GameData.getInstance().itemList.size();
                            ActionEntry entry = (ActionEntry)GameData.getInstance().itemList.elementAt(size - 1);
                            PacketSender.getInstance().sendItemNames(total, entry.action, entry.targetId, GameData.getInstance().menuLabels);
                            GameData.getInstance().itemList.removeElementAt(size - 1);
                            closeScreen();
                        }
                    }

                    return;
                }
                case 22:
                {
                    // Cancel closes first. If GameData.isEnabled is set, credentials from
                    // Config are resent with mode 2 when a name exists, and the flag is
                    // cleared either way. Mode 0 also moves MenuScreen to next screen 3.
                    if (command == cancelCommand)
                    {
                        closeScreen();

                        if (GameData.getInstance().isEnabled)
                        {
                            if (Config.account != null)
                            {
                                GameCanvas.getInstance().setDialogOpen(true);
                                PacketSender.getInstance().sendRequestWithType(Config.account, Config.password, (byte)2);
                            }

                            GameData.getInstance().isEnabled = false;
                        }

                        if (ended == 0)
                        {
                            MenuScreen.getInstance().cursorRow = 3;
                        }

                        return;
                    }

                    if (command != okCommand)
                    {
                        return;
                    }

                    // Each failing check shows its message and returns at once, so valid is still
                    // true whenever a store or send below runs.
                    boolean valid = true;

                    switch(ended)
                    {
                        case 0:
                        {
                            // The space checks run on trimmed text, so only inner ASCII or
                            // ideographic spaces are rejected.
                            if (!(firstField.getString().trim().indexOf(" ") == -1 && firstField.getString().trim().indexOf("\u3000") == -1 && secondField.getString().trim().indexOf(" ") == -1 && secondField.getString().trim().indexOf("\u3000") == -1))
                            {
                                showTicker(formDict.get(78));
                                return;
                            }

                            byte length1 = (byte)firstField.getString().trim().length();
                            byte length2 = (byte)secondField.getString().trim().length();
                            String firstName = firstField.getString().trim();
                            String lastName = secondField.getString().trim();

                            // The ticker message is built from formDict entry 79, the bounds and
                            // entry 80; for the first field it reads entry79 + "1-20" + entry80.
                            if (length1 < 1 || 20 < length1)
                            {
                                valid = false;
                                showTicker(formDict.get(79) + 1 + "-" + 20 + formDict.get(80));
                                return;
                            }

                            if (length2 < 1 || 11 < length2)
                            {
                                valid = false;
                                showTicker(formDict.get(39) + 1 + "-" + 11 + formDict.get(80));
                                return;
                            }

                            // NumberUtil.hasSpecialChar rejects each name separately with its own
                            // message, entry 81 for the first and entry 82 for the second.
                            if (NumberUtil.hasSpecialChar(firstName))
                            {
                                valid = false;
                                showTicker(formDict.get(81));
                                return;
                            }

                            if (NumberUtil.hasSpecialChar(lastName))
                            {
                                valid = false;
                                showTicker(formDict.get(82));
                                return;
                            }

                            if (valid)
                            {
                                // The names are written to both GameData and MenuScreen before
                                // MenuScreen moves to next screen 3.
                                GameData.getInstance().nameText = firstName;
                                GameData.getInstance().dateText = lastName;
                                MenuScreen.getInstance().nameInput = firstName;
                                MenuScreen.getInstance().idInput = lastName;
                                closeScreen();
                                MenuScreen.getInstance().cursorRow = 3;
                            }
                            return;
                        }
                        case 1:
                        {
                            if (!(firstField.getString().trim().indexOf(" ") == -1 && firstField.getString().trim().indexOf("\u3000") == -1 && secondField.getString().trim().indexOf(" ") == -1 && secondField.getString().trim().indexOf("\u3000") == -1))
                            {
                                showTicker(formDict.get(78));
                                return;
                            }

                            byte length1 = (byte)firstField.getString().trim().length();
                            byte length2 = (byte)secondField.getString().trim().length();
                            byte length3 = (byte)thirdField.getString().trim().length();
                            String firstName = firstField.getString().trim();
                            String lastName = secondField.getString().trim();
                            String thirdName = thirdField.getString().trim();

                            // Registration needs 5..20 characters for the first field and 5..11
                            // for the second, stricter than mode 0's lower bound of 1.
                            if (length1 < 5 || 20 < length1)
                            {
                                valid = false;
                                showTicker(formDict.get(79) + 5 + "-" + 20 + formDict.get(80));
                                return;
                            }

                            if (length2 < 5 || 11 < length2)
                            {
                                valid = false;
                                showTicker(formDict.get(39) + 5 + "-" + 11 + formDict.get(80));
                                return;
                            }

                            if (NumberUtil.hasSpecialChar(firstName))
                            {
                                valid = false;
                                showTicker(formDict.get(87));
                                return;
                            }

                            if (NumberUtil.hasSpecialChar(lastName) || NumberUtil.hasSpecialChar(thirdName))
                            {
                                valid = false;
                                showTicker(formDict.get(82));
                                return;
                            }

                            // The confirmation must match the second field; thirdField is not
                            // space-checked directly, so a match with the space-free second field
                            // is what guards it.
                            if (!(length2 == length3 && lastName.equals(thirdName)))
                            {
                                valid = false;
                                showTicker(formDict.get(83));
                                return;
                            }

                            if (valid)
                            {
                                MenuScreen.getInstance().nameInput = firstName;
                                MenuScreen.getInstance().idInput = lastName;
                                closeScreen();
                                GameCanvas.getInstance().setDialogOpen(true);
                                // The account mode packet is sent before the registration, which
                                // carries the stored names and GameConfig.phoneNumber.
                                PacketSender.getInstance().sendByteIfEnabled((byte)2);
                                PacketSender.getInstance().sendRegistration(MenuScreen.getInstance().nameInput, MenuScreen.getInstance().idInput, GameConfig.phoneNumber);
                            }
                            return;
                        }
                        case 2:
                        {
                            if (firstField.getString().trim().indexOf(" ") == -1 && firstField.getString().trim().indexOf("\u3000") == -1 && secondField.getString().trim().indexOf(" ") == -1 && secondField.getString().trim().indexOf("\u3000") == -1)
                            {
                                byte length1 = (byte)firstField.getString().trim().length();
                                byte length2 = (byte)secondField.getString().trim().length();
                                byte length3 = (byte)iconId.getString().trim().length();
                                byte length4 = (byte)iconList.getString().trim().length();
                                String firstName = firstField.getString().trim();
                                String lastName = secondField.getString().trim();
                                String thirdName = iconId.getString().trim();
                                String fourthName = iconList.getString().trim();
                                byte choiceIndex = (byte)groupChoice.getSelectedIndex();
                                String trailingText = trailingField.getString().trim();

                                if (length1 < 1 || 20 < length1)
                                {
                                    valid = false;
                                    showTicker(formDict.get(79) + 1 + "-" + 20 + formDict.get(80));
                                    return;
                                }

                                if (length2 < 1 || 11 < length2)
                                {
                                    valid = false;
                                    showTicker(formDict.get(39) + 1 + "-" + 11 + formDict.get(80));
                                    return;
                                }

                                if (NumberUtil.hasSpecialChar(firstName))
                                {
                                    valid = false;
                                    showTicker(formDict.get(87));
                                    return;
                                }

                                if (NumberUtil.hasSpecialChar(lastName))
                                {
                                    valid = false;
                                    showTicker(formDict.get(82));
                                    return;
                                }

                                // The second field must equal the lastName already held by
                                // MenuScreen.
                                if (!(lastName.equals(MenuScreen.getInstance().idInput)))
                                {
                                    valid = false;
                                    showTicker(formDict.get(84));
                                    return;
                                }

                                // Both phone-number fields must be exactly 11 characters, pass the
                                // special-character check and match each other.
                                if (!(length3 == 11 && length4 == 11))
                                {
                                    valid = false;
                                    showTicker(formDict.get(85));
                                    return;
                                }

                                if (!(!NumberUtil.hasSpecialChar(thirdName) && !NumberUtil.hasSpecialChar(fourthName)))
                                {
                                    valid = false;
                                    showTicker(formDict.get(85));
                                    return;
                                }

                                if (!(length3 == length4 && thirdName.equals(fourthName)))
                                {
                                    valid = false;
                                    showTicker(formDict.get(86));
                                    return;
                                }

                                if (trailingText.equals("") || trailingText == null)
                                {
                                    valid = false;
                                    showTicker(TEMP_FACE_DICT.get(53));
                                    return;
                                }

                                if (valid)
                                {
                                    closeScreen();
                                    GameCanvas.getInstance().setDialogOpen(true);
                                    // Sends the first and second fields, the confirmed number, the
                                    // selected question index and the answer. When isEnabled is
                                    // set, it then resends credentials as on cancel.
                                    PacketSender.getInstance().sendStringsByte(firstName, lastName, fourthName, choiceIndex, trailingText);

                                    if (GameData.getInstance().isEnabled)
                                    {
                                        if (Config.account != null)
                                        {
                                            GameCanvas.getInstance().setDialogOpen(true);
                                            PacketSender.getInstance().sendRequestWithType(Config.account, Config.password, (byte)2);
                                        }

                                        GameData.getInstance().isEnabled = false;
                                    }
                                }
                                return;
                            }

                            showTicker(formDict.get(78));
                            return;
                        }
                        case 3:
                        {
                            if (firstField.getString().trim().indexOf(" ") == -1 && firstField.getString().trim().indexOf("\u3000") == -1)
                            {
                                byte length1 = (byte)firstField.getString().trim().length();
                                String firstName = firstField.getString().trim();

                                // The lookup accepts 1..20 trimmed characters without spaces or
                                // special characters and sends only that value.
                                if (length1 < 1 || length1 > 20)
                                {
                                    valid = false;
                                    showTicker(formDict.get(87) + 1 + "-" + 20 + formDict.get(80));
                                    return;
                                }

                                if (NumberUtil.hasSpecialChar(firstName))
                                {
                                    valid = false;
                                    showTicker(formDict.get(81));
                                    return;
                                }

                                if (valid)
                                {
                                    closeScreen();
                                    GameCanvas.getInstance().setDialogOpen(true);
                                    PacketSender.getInstance().sendText(firstName);
                                }
                                return;
                            }

                            showTicker(formDict.get(78));
                            return;
                        }
                        case 4:
                        {
                            if (!(firstField.getString().trim().indexOf(" ") == -1 && firstField.getString().trim().indexOf("\u3000") == -1 && secondField.getString().trim().indexOf(" ") == -1 && secondField.getString().trim().indexOf("\u3000") == -1 && phoneField.getString().trim().indexOf(" ") == -1 && phoneField.getString().trim().indexOf("\u3000") == -1 && altPhoneField.getString().trim().indexOf(" ") == -1 && altPhoneField.getString().trim().indexOf("\u3000") == -1))
                            {
                                showTicker(formDict.get(78));
                                return;
                            }

                            byte length1 = (byte)firstField.getString().trim().length();
                            byte length2 = (byte)secondField.getString().trim().length();
                            byte length3 = (byte)phoneField.getString().trim().length();
                            byte length5 = (byte)altPhoneField.getString().trim().length();
                            String firstName = firstField.getString().trim();
                            String lastName = secondField.getString().trim();
                            String phoneName = phoneField.getString().trim();
                            String altName = altPhoneField.getString().trim();

                            if (length1 < 1 || 20 < length1)
                            {
                                valid = false;
                                showTicker(formDict.get(79) + 1 + "-" + 20 + formDict.get(80));
                                return;
                            }

                            if (length2 < 1 || 11 < length2)
                            {
                                valid = false;
                                showTicker(formDict.get(39) + 1 + "-" + 11 + formDict.get(80));
                                return;
                            }

                            // The value must be 5..11 characters and match altPhoneField, so the
                            // confirmation is bounded by the same range.
                            if (length3 < 5 || 11 < length3)
                            {
                                valid = false;
                                showTicker(formDict.get(39) + 5 + "-" + 11 + formDict.get(80));
                                return;
                            }

                            if (NumberUtil.hasSpecialChar(firstName))
                            {
                                valid = false;
                                showTicker(formDict.get(81));
                                return;
                            }

                            if (NumberUtil.hasSpecialChar(lastName))
                            {
                                valid = false;
                                showTicker(formDict.get(82));
                                return;
                            }

                            if (NumberUtil.hasSpecialChar(phoneName) || NumberUtil.hasSpecialChar(altName))
                            {
                                valid = false;
                                showTicker(formDict.get(82));
                                return;
                            }

                            if (!(length3 == length5 && phoneName.equals(altName)))
                            {
                                valid = false;
                                showTicker(formDict.get(83));
                                return;
                            }

                            if (valid)
                            {
                                closeScreen();
                                GameCanvas.getInstance().setDialogOpen(true);
                                // The confirmed value altName is sent together with the first and
                                // second fields.
                                PacketSender.getInstance().sendCredentials(firstName, lastName, altName);
                            }
                            return;
                        }
                        default:
                            return;
                    }
                }
                case 23:
                    if (command == cancelCommand)
                    {
                        closeScreen();
                        return;
                    }

                    if (command == okCommand)
                    {
                        // Only mode 0 handles OK: a non-empty subject and message are kept in
                        // entryTitle and ownMessage, and the form is rebuilt as mode 1 with
                        // formDict entry 77 as title. Other modes keep the form open.
                        switch(modeIndex)
                        {
                            case 0:
                                entryTitle = subjectField.getString().trim();
                                ownMessage = messageField.getString().trim();

                                if (entryTitle != null && !entryTitle.equals("") && ownMessage != null && !ownMessage.equals(""))
                                {
                                    tabcommand(formDict.get(77), (byte)1);
                                    return;
                                }

                                showTicker(formDict.get(35));
                                return;
                            default:
                                return;
                        }
                    }

                    return;
                case 40:
                {
                    // The selection and caret are captured before the command is dispatched, so
                    // insertFace and insertTag later insert at the caret the player had when
                    // leaving the form.
                    selectedChoice = (byte)typeChoice.getSelectedIndex();
                    caretPosition = messageField.getCaretPosition();

                    // Keeps the draft, sets directionB to 2, resets the tag count, returns to the
                    // canvas in state 3, opens the bag (10) as the item picker and asks for its
                    // items (7426 type 1) while waiting. The form itself is not cleared, so it can
                    // be shown again.
                    if (command == itemCommand)
                    {
                        draftText = messageField.getString();
                        GameData.getInstance().directionB = 2;
                        tagCount = 0;
                        ScreenManager.getInstance().show(GameCanvas.getInstance());
                        ScreenManager.getInstance().setState((byte)3);
                        GameHud.getInstance().openDialog((byte)10, formDict.get(89));
                        GameCanvas.getInstance().setDialogOpen(true);
                        PacketSender.getInstance().sendOptionalValueD((byte)1, (byte)0, 0);
                        return;
                    }

                    if (command == cancelCommand)
                    {
                        closeScreen();
                        return;
                    }

                    // Keeps the draft and hands control to the canvas in state 11 with SyncWorker
                    // open. The form stays built so that setText or Info can bring it back.
                    if (command == extraCommand)
                    {
                        draftText = messageField.getString();
                        ScreenManager.getInstance().show(GameCanvas.getInstance());
                        ScreenManager.getInstance().setState((byte)11);
                        SyncWorker.getInstance().open();
                        return;
                    }

                    if (command == okCommand)
                    {
                        String name = nameField.getString();

                        // The first channel option needs a non-empty name. The untrimmed name is
                        // used here, so a name of spaces passes this check.
                        if (name != null && name.length() < 1 && selectedChoice == 0)
                        {
                            showTicker(mlod);

                            // Removes the item at index 3 when the form holds anything other than
                            // the three items appended by InfoBuild.
                            if (size() != 3)
                            {
                                delete(3);
                            }

                            return;
                        }

                        if (name != null && selectedChoice == 0 && name.equals(Hero.instance.lastInput))
                        {
                            showTicker(fullname);
                            return;
                        }

                        String text = messageField.getString();

                        if (text == null)
                        {
                            showTicker(inputcaplen);

                            if (size() != 3)
                            {
                                delete(3);
                            }

                            return;
                        }

                        // Maps the selected label to the channel index sent and stored in facing:
                        // tablComm 0→0, 2→1, 3→2, tChange→3, messageHigh→4, tablComm 1→10. The
                        // match is by string, so two equal labels resolve to the first one tested.
                        int index = 0;
                        String selectedItem = typeChoice.getString(selectedChoice);

                        if (selectedItem.equals(tablComm[0]))
                        {
                            index = 0;
                        }
                        else if (selectedItem.equals(tablComm[2]))
                        {
                            index = 1;
                        }
                        else if (selectedItem.equals(tablComm[3]))
                        {
                            index = 2;
                        }
                        else if (selectedItem.equals(messageHigh))
                        {
                            index = 4;
                        }
                        else if (selectedItem.equals(tChange))
                        {
                            index = 3;
                        }
                        else if (selectedItem.equals(tablComm[1]))
                        {
                            index = 10;
                        }

                        // If filtering leaves nothing, the field is emptied and the player is
                        // asked again rather than an empty chat being sent.
                        String cleaned = cleanText(text);

                        if (cleaned.length() <= 0)
                        {
                            showTicker(formDict.get(90));
                            messageField.setString("");
                            return;
                        }

                        tagCount = 0;
                        // Storing the channel in facing makes the next screen 40 build preselect
                        // the same option and show the matching title.
                        GameData.getInstance().facing = (byte)index;
                        PacketSender.getInstance().sendNamedCommand(cleaned, (byte)index, name);
                        closeScreen();
                        return;
                    }

                    // Any other command only copies the current text into draftText.
                    draftText = messageField.getString();
                    draftText.substring(0, caretPosition);
                    draftText.substring(caretPosition);
                    return;
                }
                case 41:
                {
                    caretPosition = messageField.getCaretPosition();

                    if (command == itemCommand)
                    {
                        // There is no return after this branch; the later checks compare against
                        // other commands, so control ends at the final return with the form still
                        // built.
                        draftText = messageField.getString();
                        GameData.getInstance().directionB = 2;
                        tagCount = 0;
                        ScreenManager.getInstance().show(GameCanvas.getInstance());
                        ScreenManager.getInstance().setState((byte)3);
                        ActionController.getInstance().openScreen((byte)10, formDict.get(89));
                    }

                    if (command == cancelCommand)
                    {
                        closeScreen();
                        return;
                    }

                    if (command == extraCommand)
                    {
                        draftText = messageField.getString();
                        ScreenManager.getInstance().show(GameCanvas.getInstance());
                        ScreenManager.getInstance().setState((byte)11);
                        SyncWorker.getInstance().open();
                        return;
                    }

                    if (command == okCommand)
                    {
                        String text = messageField.getString().trim();

                        if (text.length() < 1)
                        {
                            showTicker(inputcaplen);
                            return;
                        }

                        String cleaned = cleanText(text);

                        if (cleaned.length() <= 0)
                        {
                            showTicker(formDict.get(90));
                            messageField.setString("");
                            return;
                        }

                        // Private messages always go out on channel 0 to targetName after the same
                        // filtering as screen 40.
                        PacketSender.getInstance().sendNamedCommand(cleaned, (byte)0, targetName);
                        closeScreen();
                    }

                    return;
                }
                case 45:
                {
                    // Selection and caret are captured before dispatch. Both cancel and OK rebuild
                    // screen 40, which rereads facing to preselect the channel.
                    selectedChoice = (byte)typeChoice.getSelectedIndex();
                    caretPosition = messageField.getCaretPosition();

                    if (command == cancelCommand)
                    {
                        InfoBuild((byte)40);
                        return;
                    }

                    if (command != okCommand)
                    {
                        return;
                    }

                    int index = 0;
                    String selectedItem = typeChoice.getString(selectedChoice);

                    if (selectedItem.equals(tablComm[0]))
                    {
                        index = 0;
                    }
                    else if (selectedItem.equals(tablComm[2]))
                    {
                        index = 1;
                    }
                    else if (selectedItem.equals(tablComm[3]))
                    {
                        index = 2;
                    }
                    else if (selectedItem.equals(messageHigh))
                    {
                        index = 4;
                    }
                    else if (selectedItem.equals(tChange))
                    {
                        index = 3;
                    }
                    else if (selectedItem.equals(tablComm[1]))
                    {
                        index = 10;
                    }

                    // Only facing changes; draftText and targetName are reused by the screen 40
                    // rebuild.
                    GameData.getInstance().facing = (byte)index;
                    InfoBuild((byte)40);
                    return;
                }
                default:
                    return;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            closeScreen();
        }
    }

    /**
     * 显示提示文本。
     */
    private void showTicker(String text)
    {
        ticker = new Ticker(formDict.get(91) + text);
        setTicker(ticker);
    }

    /**
     * 关闭当前界面并回到游戏画面。
     */
    /**
     * Mode -85 list command: the entry list is shown again.
     */
    public void openEntryList()
    {
        ActionController.getInstance().openScreen((byte)-85, ActionController.getInstance().title);
    }

    public void closeScreen()
    {
        ScreenManager.getInstance().show(GameCanvas.getInstance());
        clearState();
    }

    /**
     * 清除命令、输入字段和单例实例。
     */
    public void clearState()
    {
        okCommand = null;
        extraCommand = null;
        cancelCommand = null;
        nameField = null;
        messageField = null;
        typeChoice = null;
        instance = null;
        spareCommand = null;
    }

    /**
     * 清理文本：删除换行和 "#S"，并改写 "#F26" 标记。
     */
    private String cleanText(String text)
    {
        short count = 0;
        String head;
        String tail;

        for (; count < text.length(); text = head + tail, count = 1)
        {
            int index = text.indexOf("\n");

            if (index == -1)
            {
                break;
            }

            head = text.substring(0, index);
            tail = text.substring(index + 1);
        }

        count = 0;

        // Removes every "#S" pair: "a#S#Sb" becomes "a#Sb" after the first round and "ab" after
        // the second.
        for (; count < text.length(); text = head + tail, count = 1)
        {
            int index = text.indexOf("#S");

            if (index == -1)
            {
                break;
            }

            head = text.substring(0, index);
            tail = text.substring(index + 2);
        }

        count = 0;

        for (; count < text.length(); text = head + "5" + tail, count = 1)
        {
            int index = text.indexOf("#F26");

            if (index == -1)
            {
                break;
            }

            head = text.substring(0, index + 3);
            tail = text.substring(index + 4);
        }

        return text;
    }

    /**
     * 设置消息输入内容并显示界面。
     */
    public void setText(String text)
    {
        messageField.setString(text);

        Info();
    }

    /**
     * 将文本中的 "[...]" 段逐个取出。
     */
    private Vector splitBrackets(String text)
    {
        String rest = text;
        Vector groups = new Vector();

        for (int i = 1; i <= rest.length(); ++i)
        {
            int open = rest.indexOf("[");
            int length = rest.indexOf("]", open) - open + 1;

            if (open != -1)
            {
                // 没有配对的 "]" 时停止，避免死循环
                if (length <= 0)
                {
                    return groups;
                }

                // The closing bracket always lies inside rest, so this bound holds whenever the
                // length check above passes.
                if (open + length > rest.length())
                {
                    return groups;
                }

                String group = rest.substring(open, open + length);

                if (!group.equals(""))
                {
                    groups.addElement(group);
                }

                rest = rest.substring(open + length);
                i = 0;
            }
        }

        return groups;
    }

    /**
     * 在光标处插入表情标签。
     */
    public void insertFace(byte type, byte index)
    {
        try
        {
            if (draftText != null && !draftText.equals(""))
            {
                Vector tags = splitBrackets(draftText);

                for (int i = 0; i < tags.size(); ++i)
                {
                    String tag = (String)tags.elementAt(i);

                    if (tag.indexOf("[") != -1 && tag.endsWith("]"))
                    {
                        ++tagCount;
                    }
                }
            }

            if (tagCount > 2)
            {
                tagCount = 0;
                GameCanvas.getInstance().showMessage(formDict.get(92));
                return;
            }

            StringBuffer buffer = new StringBuffer();
            buffer.append("[");

            if (type == 0)
            {
                buffer.append("w");
            }
            else
            {
                buffer.append("z");
            }

            // The byte is appended as its decimal value, so index 12 produces "[w12]".
            buffer.append(index);
            buffer.append("]");

            if (draftText != null)
            {
                // Splits the draft at the caret and moves the caret past the new tag. For example,
                // "hi" with caret 2, type 0 and index 3 becomes "hi[w3]" with caret 6.
                String head = draftText.substring(0, caretPosition);
                String tail = draftText.substring(caretPosition);
                caretPosition = (head + buffer.toString()).length();
                draftText = head + buffer.toString() + tail;
                messageField.setString(draftText);
                tagCount = 0;
                // refreshFlag is set to 1 and straight back to 0, then the controller's input is
                // updated from the new text.
                GameCanvas.getInstance().refreshFlag = 1;
                GameCanvas.getInstance().refreshFlag = 0;
                ActionController.getInstance().updateInput();
            }
            else
            {
                // With no draft, the field gets only the tag; draftText stays null and
                // caretPosition is unchanged.
                messageField.setString(buffer.toString());
                tagCount = 0;
                GameCanvas.getInstance().refreshFlag = 1;
                GameCanvas.getInstance().refreshFlag = 0;
                ActionController.getInstance().updateInput();
            }
        }
        catch (Exception e)
        {
            GameCanvas.getInstance().showMessage(formDict.get(93));
        }
    }

    /**
     * 在光标处插入按类型区分的标签。
     */
    public void insertTag(byte type, byte index)
    {
        try
        {
            if (draftText != null && !draftText.equals(""))
            {
                Vector tags = splitBrackets(draftText);

                for (int i = 0; i < tags.size(); ++i)
                {
                    String tag = (String)tags.elementAt(i);

                    if (tag.indexOf("[") != -1 && tag.endsWith("]"))
                    {
                        ++tagCount;
                    }
                }
            }

            // Uses the same limit as insertFace: a fourth tag is refused and the counter reset.
            if (tagCount > 2)
            {
                tagCount = 0;
                GameCanvas.getInstance().showMessage(formDict.get(92));
                return;
            }

            StringBuffer buffer = new StringBuffer();
            buffer.append("[");

            switch(type)
            {
                case 36:
                    buffer.append("y");
                    break;
                case 37:
                    buffer.append("c");
                    break;
                case 38:
                    buffer.append("r");
                    break;
                case 39:
                    buffer.append("t");
                    break;
                case 45:
                    buffer.append("p");
                    break;
                default:
                    break;
            }

            buffer.append(index);
            buffer.append("]");

            if (draftText != null)
            {
                String head = draftText.substring(0, caretPosition);
                String tail = draftText.substring(caretPosition);
                caretPosition = (head + buffer.toString()).length();
                draftText = head + buffer.toString() + tail;
                messageField.setString(draftText);
                tagCount = 0;
                GameCanvas.getInstance().showMessage(formDict.get(94));
                GameCanvas.getInstance().refreshFlag = 1;
                GameCanvas.getInstance().refreshFlag = 0;
                ActionController.getInstance().updateInput();
            }
            else
            {
                messageField.setString(buffer.toString());
                tagCount = 0;
                GameCanvas.getInstance().showMessage(formDict.get(94));
                GameCanvas.getInstance().refreshFlag = 1;
                GameCanvas.getInstance().refreshFlag = 0;
                ActionController.getInstance().updateInput();
            }
        }
        catch (Exception e)
        {
            GameCanvas.getInstance().showMessage(formDict.get(93));
        }
    }
}
