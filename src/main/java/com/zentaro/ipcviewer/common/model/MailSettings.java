package com.zentaro.ipcviewer.common.model;

import com.google.gson.annotations.Expose;
import com.zentaro.ipcviewer.common.compat.NameValuePair;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.InvalidParameterException;

/**
 * Settings for sending mail, read and written as a flat list of name/value pairs ended by an empty
 * pair. Exactly NUMBEROFRECEIVERS receiver slots are always kept.
 */
public class MailSettings
{
    @Expose
    private boolean _useSmtp;
    @Expose
    private String _server;
    @Expose
    private int _port;
    @Expose
    private int _encType;
    @Expose
    private boolean _useAuth;
    @Expose
    private String _username;
    @Expose
    private String _password;
    @Expose
    private String _sender;
    @Expose
    private String [] _receivers;
    @Expose
    private boolean _sendIp;
    /**
     * These keys are the names written to the stream, so renaming any of them makes earlier saved
     * settings unreadable.
     */
    @Expose
    private static final String KEY_USESMTP = "mailUseSmtp";
    @Expose
    private static final String KEY_SERVER = "mailServer";
    @Expose
    private static final String KEY_PORT = "mailPort";
    @Expose
    private static final String KEY_ENCRYPTIONTYPE = "mailEncryptionType";
    @Expose
    private static final String KEY_USEAUTH = "mailUseAuth";
    @Expose
    private static final String KEY_USERNAME = "mailUsername";
    @Expose
    private static final String KEY_PASSWORD = "mailPassword";
    @Expose
    private static final String KEY_SENDER = "mailSender";
    @Expose
    private static final String KEY_RECEIVERHEADER = "mailReceiver";
    @Expose
    private static final String KEY_SENDIP = "mailSendIp";
    /**
     * Fixes the size of the receiver array and how many receiver pairs encode writes.
     */
    @Expose
    private final static int NUMBEROFRECEIVERS = 4;
    @Expose
    private final static String RECEIVERSEPERATOR = "_";

    /**
     * Constructor
     */
    public MailSettings()
    {
        _useSmtp = false;
        _server = "";
        _port = 0;
        _encType = 0;
        _useAuth = false;
        _username = "";
        _password = "";
        _sender = "";
        // Receiver slots start as null, not empty strings.
        _receivers = new String[NUMBEROFRECEIVERS];
        _sendIp = false;
    }

    /**
     * Constructor
     * @param UseSmtp
     * @param Server
     * @param Port
     * @param EncryptionType
     * @param UseAuth
     * @param username
     * @param pwd
     * @param Sender
     * @param Receiver
     * @param SendIp
     */
    public MailSettings(boolean UseSmtp,
                        String Server,
                        int Port,
                        int EncryptionType,
                        boolean UseAuth,
                        String username,
                        String pwd,
                        String Sender,
                        String [] Receiver,
                        boolean SendIp)
    {
        // Every string argument except the receivers' entries must be non-null; the entries
        // themselves are not checked.
        if(Server == null)
            throw new NullPointerException("Server is null");
        if(username == null)
            throw new NullPointerException("Username is null");
        if(pwd == null)
            throw new NullPointerException("Password is null");
        if(Sender == null)
            throw new NullPointerException("Sender is null");
        if(Receiver == null)
            throw new NullPointerException("Receiver Array is null");

        _useSmtp = UseSmtp;
        _server = Server;
        _port = Port;
        _encType = EncryptionType;
        _useAuth = UseAuth;
        _username = username;
        _password = pwd;
        _sender = Sender;
        // The caller's array is copied, so later changes to it do not reach this object.
        _receivers = new String[NUMBEROFRECEIVERS];

        // Only the first NUMBEROFRECEIVERS entries are taken; a shorter array throws
        // ArrayIndexOutOfBoundsException and longer ones are cut off.
        for(int i = 0; i < NUMBEROFRECEIVERS; i++)
            _receivers[i] = Receiver[i];

        _sendIp = SendIp;
    }

    /**
     * Constructor
     * @param in Stream to read next object from
     * @throws IOException
     */
    public MailSettings(ObjectInputStream in) throws IOException
    {
        this();
        if(in == null)
            throw new NullPointerException("Argument is null");
        _receivers = new String[NUMBEROFRECEIVERS];

        NameValuePair nameValuePair;

        // Reads pairs until one without data appears, which is the end marker written by encode.
        // Unknown names are skipped.
        do
        {
            nameValuePair = new NameValuePair(in);

            if(nameValuePair.hasData())
            {
                if(nameValuePair.getName().equals(KEY_USESMTP))
                    _useSmtp = Boolean.parseBoolean(nameValuePair.getValue());
                else if(nameValuePair.getName().equals(KEY_SERVER))
                    _server = nameValuePair.getValue();
                else if(nameValuePair.getName().equals(KEY_PORT))
                    _port = Integer.parseInt(nameValuePair.getValue());
                else if(nameValuePair.getName().equals(KEY_ENCRYPTIONTYPE))
                    _encType = Integer.parseInt(nameValuePair.getValue());
                else if(nameValuePair.getName().equals(KEY_USEAUTH))
                    _useAuth = Boolean.parseBoolean(nameValuePair.getValue());
                else if(nameValuePair.getName().equals(KEY_USERNAME))
                    _username = nameValuePair.getValue();
                else if(nameValuePair.getName().equals(KEY_PASSWORD))
                    _password = nameValuePair.getValue();
                else if(nameValuePair.getName().equals(KEY_SENDER))
                    _sender = nameValuePair.getValue();
                else if(nameValuePair.getName().startsWith(KEY_RECEIVERHEADER))
                {
                    // The key has the form "mailReceiver_<index>", for example "mailReceiver_2"
                    // gives 2. An index outside 0..3, or -1 from a key with no separator, throws
                    // ArrayIndexOutOfBoundsException.
                    int index = getIndexOfReceiver(nameValuePair.getName());
                    _receivers[index] = nameValuePair.getValue();
                }
                else if(nameValuePair.getName().equals(KEY_SENDIP))
                    _sendIp = Boolean.parseBoolean(nameValuePair.getValue());
            }
        }while(nameValuePair.hasData());
    }

    /**
     * Writes the mail settings to the passed stream
     * @param out Stream to write class to
     * @throws IOException
     */
    public void encode(ObjectOutputStream out) throws IOException
    {
        if(out == null)
            throw new NullPointerException("Argument is null");

        // The password is written as it is held, in plain text.
        new NameValuePair(KEY_USESMTP, Boolean.toString(_useSmtp)).encode(out);
        new NameValuePair(KEY_SERVER, _server).encode(out);
        new NameValuePair(KEY_PORT, Integer.toString(_port)).encode(out);
        new NameValuePair(KEY_ENCRYPTIONTYPE, Integer.toString(_encType)).encode(out);
        new NameValuePair(KEY_USEAUTH, Boolean.toString(_useAuth)).encode(out);
        new NameValuePair(KEY_USERNAME, _username).encode(out);
        new NameValuePair(KEY_PASSWORD, _password).encode(out);
        new NameValuePair(KEY_SENDER, _sender).encode(out);

        // All slots are written, including null ones.
        for(int i = 0; i < NUMBEROFRECEIVERS; i++)
            new NameValuePair(getReceiversString(i), _receivers[i]).encode(out);

        new NameValuePair(KEY_SENDIP, Boolean.toString(_sendIp)).encode(out);
        // The empty pair ends this object; the reading constructor stops on it.
        new NameValuePair().encode(out);
    }

    /**
     * Returns the textrepresentation of a receiver at a specific index
     * @param index Requested index
     * @return Textrepresentation
     */
    private String getReceiversString(int index)
    {
        // Builds keys such as "mailReceiver_0" that getIndexOfReceiver parses back.
        StringBuilder stringBuilder = new StringBuilder(KEY_RECEIVERHEADER);
        stringBuilder.append(RECEIVERSEPERATOR);
        stringBuilder.append(index);

        return stringBuilder.toString();
    }

    /**
     * Returns the index of a receiver by a string representation
     * @param textRepresentation Text representation
     * @return Index
     */
    private int getIndexOfReceiver(String textRepresentation)
    {
        if (textRepresentation == null)
            return -1;

        String[] contents = null;

        contents = textRepresentation.split(RECEIVERSEPERATOR);

        if (contents == null)
            return -1;

        if (contents.length > 1)
            return Integer.parseInt(contents[1]);

        return -1;
    }

    /**
     * Setter for using a smtp server
     * @param UseSmtp Use a smtp server yes/no
     */
    public void setSmtpUse(boolean UseSmtp)
    {
        _useSmtp = UseSmtp;
    }

    /**
     * Setter for server
     * @param Server String with the server
     */
    public void setServer(String Server)
    {
        if(Server == null)
            throw new NullPointerException("Argument is null");
        _server = Server;
    }

    /**
     * Setter for Port
     * @param Port New port number
     */
    public void setPort(int Port)
    {
        _port = Port;
    }

    /**
     * Setter for the encryption type
     * @param EncryptionType New encryption type
     */
    public void setEncryptionType(int EncryptionType)
    {
        _encType = EncryptionType;
    }

    /**
     * Setter for using authentication
     * @param useAuth Use authentication yes/no
     */
    public void setAuthUse(boolean useAuth)
    {
        _useAuth = useAuth;
    }

    /**
     * Setter for the username
     * @param username Username as string
     */
    public void setUsername(String username)
    {
        if(username == null)
            throw new NullPointerException("Argument is null");

        _username = username;
    }

    /**
     * Setter for the password
     * @param password Password as string
     */
    public void setPassword(String password)
    {
        if(password == null)
            throw new NullPointerException("Argument is null");
        _password = password;
    }

    /**
     * Setter for sender address
     * @param Sender String with the sender address
     */
    public void setSender(String Sender)
    {
        if(Sender == null)
            throw new NullPointerException("Argument is null");

        _sender = Sender;
    }

    /**
     * Setter for a receiver at a specific index
     * @param Receiver Address of the receiver
     * @param Index Index in the receivers array
     */
    public void setReceiverByIndex(String Receiver, int Index)
    {
        if(Receiver == null)
            throw new NullPointerException("Argument is null");
        // Only indexes 0..NUMBEROFRECEIVERS-1 are accepted.
        if(Index < 0 || Index > (NUMBEROFRECEIVERS - 1))
            throw new InvalidParameterException();
        _receivers[Index] = Receiver;
    }

    /**
     * Setter for sending the current ip
     * @param SendIP Send current ip yes/no
     */
    public void setSendIp(boolean SendIP)
    {
        _sendIp = SendIP;
    }

    /**
     * Getter for use smtp yes/no
     * @return true = use smtp
     */
    public boolean getSmtpUse()
    {
        return _useSmtp;
    }

    /**
     * Getter for the name/ip of the smtp server
     * @return String with the name/ip
     */
    public String getServer()
    {
        return _server;
    }

    /**
     * Getter for the port of the smtp server
     */
    public int getPort()
    {
        return _port;
    }

    /**
     * Getter for the encryption type
     */
    public int getEncType()
    {
        return _encType;
    }

    /**
     * Getter for auth in/out usage
     */
    public boolean getAuthUse()
    {
        return _useAuth;
    }

    /**
     * Getter for the username
     */
    public String getUsername()
    {
        return _username;
    }

    /**
     * Getter for the password
     */
    public String getPassword()
    {
        return _password;
    }

    /**
     * Getter for the sender address
     */
    public String getSender()
    {
        return _sender;
    }

    /**
     * Getter for a receiver by a specific index
     * @param Index Search index
     * @return Receiver Address
     */
    public String getReceiverByIndex(int Index)
    {
        if(Index < 0 || Index > (NUMBEROFRECEIVERS - 1))
            throw new InvalidParameterException();
        // May return null for a slot that was never set.
        return _receivers[Index];
    }

    /**
     * Getter for send ip address
     */
    public boolean getSendIp()
    {
        return _sendIp;
    }
}
