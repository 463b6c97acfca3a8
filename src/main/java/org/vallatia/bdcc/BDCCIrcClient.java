package org.vallatia.bdcc;

import java.io.IOException;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.vallatia.bdcc.ui.BDCCPluginView;
import org.eclipse.swt.widgets.Text;
import org.gudy.azureus2.plugins.PluginConfig;
import org.gudy.azureus2.plugins.PluginInterface;
import org.gudy.azureus2.plugins.download.DownloadManager;
import org.gudy.azureus2.plugins.utils.Formatters;
import org.jibble.pircbot.DccChat;
import org.jibble.pircbot.DccFileTransfer;
import org.jibble.lz.pircbot.IgnoreManager;
import org.jibble.lz.pircbot.IrcUser;
import org.jibble.pircbot.PircBot;
import org.jibble.lz.pircbot.WildcardMatch;

public class BDCCIrcClient extends PircBot {

	public static final String VERSION_INFO = "BitTorrent IRC Bot version 2.2";
	
	private DownloadManager manager;
	PluginConfig			  config;
	String			  serverAddress;
	int					   serverPort;
	private String				  nickName;
	private String 				  channel;
	private String                channelPassword;
	String	               encoding;
	
	private IgnoreManager 		  ignoreManager;
	BDCCAdminCommands	          commands;
	private Date				  starupTime;
  private int number;
	
	DccChat		 			      adminChat		= null;
	
  public static final int USER_LEVEL_ADMIN 	= 1;
  public static final int USER_LEVEL_NORMAL 	= 0;
  public static final int USER_LEVEL_BANNED   = -1;

	PluginInterface           pluginInterface;
	private Formatters formatters;
  private boolean isQuit;
  
  public BDCCIrcClient(PluginInterface pluginInterface, int number){
  	this.number = number;
    this.ignoreManager 		 = new IgnoreManager();
    this.manager 			     = pluginInterface.getDownloadManager();
    this.config 			     = pluginInterface.getPluginconfig();
    this.pluginInterface     = pluginInterface;
    this.formatters          = pluginInterface.getUtilities().getFormatters();
    commands = new BDCCAdminCommands(this, pluginInterface);
    isQuit = false;
  }

  Text text;
  /**
   * Connects to the server, according to the settings.
   */
  public void connectToServer() {
  	if(isQuit) return;
    serverAddress = config.getPluginStringParameter("BDCC IRC Server "+number, ""); // we want to fail if this dosent exists  
    serverPort = config.getPluginIntParameter("BDCC IRC Server Port "+number, 6667);
    encoding = config.getPluginStringParameter("BDCC IRC Encoding", "");
    nickName = config.getPluginStringParameter("BDCC IRC Nickname "+number, ""); // we want to fail if this dosent exists
    channel = config.getPluginStringParameter("BDCC IRC Channel "+number, ""); // we want to fail if this dosent exists
    channelPassword = config.getPluginStringParameter("BDCC IRC Channel Password "+number, "");
  	
    if(serverAddress.length() == 0
    		|| nickName.length() == 0
    		|| channel.length() == 0){
    	if(BDCCPlugin.bdccIsInited && text != null)
    		BDCCPluginView.getDisplay().asyncExec(new Runnable(){
          public void run(){
            if(text != null && !text.isDisposed())
        		  text.append("Missing necessary parameter when connect to irc server.\n");
          }  
        });    
      isQuit = true;
    	return;
    }
    setName(nickName);
    setLogin("BTBOT");
    final Thread t = new Thread(){
    	public void run(){
        try {
            // If you need unicode support.
            if(encoding.length() > 0){
              setEncoding(encoding);
            }
            connect(serverAddress, serverPort);
        }
        catch (Exception e) {
        	e.printStackTrace();
          continueReconnect();
        }
    	}
    };
    t.setDaemon(true);
    t.start();
  }

  /**
   * Tries to reconnect, retrying every 30 seconds until it succeeds.
   */
  final void continueReconnect(){

    try{
      reconnect();
    }
    catch(Exception x){
      disconnect();
      final Timer timer = new Timer();
      timer.schedule(new TimerTask(){
        public void run(){
          timer.cancel();
          continueReconnect();
        }
      }, 30 * 1000);
    }

  }

  protected void onConnect(){
    rejoinChannels();

    if(starupTime == null)
      starupTime = new Date();
    
    sendTrigger();

    int adDelay = config.getPluginIntParameter("BDCC AD Delay", 0);
     
    if( config.getPluginBooleanParameter("BDCC Enable AD", false)
        && adDelay > 0 ){
      final Timer timer = new Timer();
      timer.schedule(new TimerTask(){
        public void run(){
          timer.cancel();
          sendTrigger();
        }
      }, adDelay * 60 * 1000);
    }

    if(BDCCPlugin.bdccIsInited && text != null)
      BDCCPluginView.getDisplay().asyncExec(new Runnable(){
        public void run(){
          if(text != null && !text.isDisposed()) 
      		  text.append("Connected to server\n");
        }  
      });
  }
  
  protected void onDisconnect(){
    if(BDCCPlugin.bdccIsInited && text != null)
      BDCCPluginView.getDisplay().asyncExec(new Runnable(){
        public void run(){
          if(text != null && !text.isDisposed())
      		  text.append("Disconnected from server\n");
        }  
      });
    connectToServer();
  }
  
  /**
   * Joins every configured channel, using the matching password when one is given.
   */
  final void rejoinChannels(){

    StringTokenizer stc = new StringTokenizer(channel, ",");
    StringTokenizer stp = new StringTokenizer(channelPassword, ",");
    while(stc.hasMoreElements()){
      String channelToJoin = (String)stc.nextElement();
      if(stp.hasMoreElements()){
        String channelToJoinPass = (String)stp.nextElement();  
        joinChannel(channelToJoin.trim(), channelToJoinPass.trim());
      }
      else
      joinChannel(channelToJoin.trim());
    }
  }
  
  /**
   * When banned from a channel, tries to rejoin after 5 seconds.
   */
  protected void onServerResponse(int code, String response) {
    super.onServerResponse(code, response);
    if (code == ERR_BANNEDFROMCHAN) {
        if(BDCCPlugin.bdccIsInited && text != null)
          BDCCPluginView.getDisplay().asyncExec(new Runnable(){
            public void run(){
              if(text != null && !text.isDisposed())
                text.append("Banned from channel\n");
            }  
          });

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
           public void run(){
             timer.cancel();
             rejoinChannels();             
           }
        }, 5 * 1000);

    }	
  }  
  
  /**
   * Rejoins the channels when the bot itself is kicked.
   */
  protected void onKick(String channel, String kickerNick, String kickerLogin, String kickerHostname,
                        String recipientNick, String reason) {
    if (recipientNick.equalsIgnoreCase(getNick())) {
    	rejoinChannels();
    }  
  }

  /**
   * On demand version reply.
   */
  protected void onVersion(String sourceNick, String sourceLogin, String sourceHostname, String target) {
    super.onVersion(sourceNick, sourceLogin, sourceHostname, target);
    sendRawLine("NOTICE " + sourceNick + " :\u0001VERSION " + VERSION_INFO + " running on " + pluginInterface.getAzureusName() + " " + pluginInterface.getAzureusVersion() + "\u0001");
  }

  /**
   * Answers "!LIST" and "!BT" requests in the channel with the trigger.
   */
  protected void onMessage(String channel, String sender, String login, String hostname, String message) {

    String[] incomingWords = BDCCHelper.splitWords(message);
    
    if (config.getPluginBooleanParameter("BDCC Response To list", true)) {
      if (incomingWords[0].equalsIgnoreCase("!LIST")) {
      	if(incomingWords.length == 1 || incomingWords[1].equalsIgnoreCase(getName())	)
      	  sendTrigger(sender);
      }  
    	
    	if(message.toUpperCase().startsWith("!BT"))
      	  sendTrigger(sender);
    }
  }
      
  //AD marketing buffers
  final void sendTrigger(){
  	if (config.getPluginBooleanParameter("BDCC Enable AD", false)) {
  	  String[] triggerMessage = createTriggerMessage();
  	  for(int i= 0;i< triggerMessage.length;i++)
        sendMessage(getChannel(), triggerMessage[i]);
  	}
  }
  
  private void sendTrigger(String sender) {
  	String[] triggerMessage = createTriggerMessage();
    for(int i= 0;i< triggerMessage.length;i++)
      sendNotice(sender, triggerMessage[i]);  
  }
  
  /**
   * Builds the two trigger lines: transfer statistics and the available commands.
   */
  private String[] createTriggerMessage() {

    String[] result = new String[2];
    StringBuffer msg = new StringBuffer();
  
    msg.append(formatInfo("BDCC Active"));
    msg.append(" - Torrents:" + formatInfo( commands.getAllTorrents().length + "" )); 
    msg.append(" - Seeding:" + formatInfo( commands.getSeedingTorrents().length + "" ));
    msg.append(" - Downloading:" + formatInfo( commands.getDownloadingTorrents().length + "" ));
    msg.append(" - Quering:" + formatInfo( commands.getQueuedTorrents().length + "" ));
    msg.append(" - Upload Speed:" + formatInfo( formatters.formatByteCountToKiBEtcPerSec(commands.getTotalUploadingSpeed()) ));
    msg.append(" - Download Speed:" + formatInfo( formatters.formatByteCountToKiBEtcPerSec(commands.getTotalDownloadingSpeed()) ));
    msg.append(" - Total Bytes Sent:" + formatInfo( formatters.formatByteCountToKiBEtc(commands.getTotalUploaded() + BDCCPlugin.getUploaded() )));
    msg.append(" - Total Bytes Get:" + formatInfo( formatters.formatByteCountToKiBEtc(commands.getTotalDownloaded() + BDCCPlugin.getDownloaded() )));
    msg.append(" - " +  pluginInterface.getAzureusName() + " " + pluginInterface.getAzureusVersion());
    result[0] = msg.toString();

    msg = new StringBuffer();
    msg.append(config.getPluginStringParameter("BDCC Color 1", "\u000303")); 

     if(config.getPluginBooleanParameter("BDCC Send Torrent", true)){	
       msg.append("Message:" + formatInfo( config.getPluginStringParameter("BDCC AD Headline", "") ));
       msg.append(" - List Trigger:"  + formatInfo( "/MSG " + getNick() +  " BT LIST" ));
       msg.append(" - Get Trigger:" + formatInfo("/MSG " + getNick() +  " BT GET #x" ));
       msg.append(" - Info Trigger:"  + formatInfo( "/MSG " + getNick() +  " BT INFO #x" ));
       msg.append(" - " + config.getPluginStringParameter("BDCC AD Creditline", ""));
       msg.append(" - " + VERSION_INFO);
    } else {
      msg.append("Message:" + formatInfo( config.getPluginStringParameter("BDCC AD Headline", "") ));
      msg.append(" - Get Trigger:" + formatInfo("/MSG " + getNick() +  " BT GET #x" ));
      msg.append(" - Info Trigger:"  + formatInfo( "/MSG " + getNick() +  " BT INFO #x" ));
      msg.append(" - " + config.getPluginStringParameter("BDCC AD Creditline", ""));
      msg.append(" - " + VERSION_INFO);
    }     	

    result[1] = msg.toString(); 
    return result;
  }

  private String formatInfo(String string) {
    return config.getPluginStringParameter("BDCC Color 1", "\u000303") 
    + "[" 
    + config.getPluginStringParameter("BDCC Color 2", "\u000312") 
    + string + config.getPluginStringParameter("BDCC Color 1", "\u000303") + "]"; 
  }

  /**
   * User requests and admin commands via private message go here
   */
  protected void onPrivateMessage(String sender, String login, String hostname, String message) {
    String[] incomingWords = BDCCHelper.splitWords(message);
    
    if( incomingWords[0].equalsIgnoreCase("BT") && incomingWords.length > 1 ){
      try{      	
        if( incomingWords[1].equalsIgnoreCase("list") ){
          sendTorrentsList(sender);
        }
        else if( incomingWords[1].equalsIgnoreCase("GET")  ){
          if( incomingWords.length > 2 && config.getPluginBooleanParameter("BDCC Send Torrent", true) ){
          	String torrentNo = incomingWords[2];
          	int btNo = -1;
          	try{
              btNo = Integer.parseInt(torrentNo.substring(1));
            } 
            catch(Exception e) {}
            if(btNo > -1 && torrentNo.startsWith("#") )
              sendTorrentFile(sender,btNo);
          }
        }
        else if( incomingWords[1].equalsIgnoreCase("INFO") && incomingWords.length > 2 ){
        	String torrentNo = incomingWords[2];
          int btNo = -1;
          try{
        	  btNo = Integer.parseInt(torrentNo.substring(1));
          } 
          catch(Exception e) {}
            if(btNo > -1 && torrentNo.startsWith("#") )
              sendTorrentInfo(sender, btNo);
          }
        }
      catch(Exception e){
      	sendNotice(sender, "Error: " + e.getMessage());
      }
    }
    else if( incomingWords[0].equalsIgnoreCase("admin") ){
    	if(incomingWords.length < 3) return;
    	IrcUser user =  new IrcUser(sender,login,hostname);
    	if(isAdmin(user)){

    	  String adminpass = config.getPluginStringParameter("BDCC Admin Password", "");
    	  String password = incomingWords[1];
    	  if( adminpass.length() > 0 && password.equals( adminpass ) ){
        	try{
			    	  String command = incomingWords[2];
			    	  if( command.equalsIgnoreCase("chatme") ){
			    	  	DccChat chat = dccSendChatRequest(sender, 120000);
			    	  	if(chat != null)
			    	  	  handleAdminChat(chat);			    	  	
			    	  }
			    	  else if( command.equalsIgnoreCase("ADD") ){
			    	  	if(incomingWords.length < 4){
			    	  	  sendNotice(sender, "Error: Please input more parameter!");
			    	  	  return;
			    	  	}
			    	  	String filename = incomingWords[3];
			    	  	int position = commands.add(filename);
			    	  	if(position < 0) sendNotice(sender, "Error: Torrent file dose not exist");
			    	  	else sendNotice(sender, "--> Download added to #" + position);
			    	  }
			    	  else if( command.equalsIgnoreCase("ADDURL") ){
			    	  	if(incomingWords.length < 4){
			    	  	  sendNotice(sender, "Error: Please input more parameter!");
			    	  	  return;
			    	  	}
			    	  	String url = incomingWords[3];
			    	  	int position = commands.addUrl(url);
			    	  	sendNotice(sender, "--> Download added to #" + position);
			    	  }
			    	  else if( command.equalsIgnoreCase("QUEUE")){
			    	  	int n = 0;
			    	  	try{
			    	  	  n = Integer.parseInt(incomingWords[3]);
			    	  	}
			    	  	catch(RuntimeException e){
			    	  	  sendNoPackageError(sender);
			    	  	  return;
			    	  	}
			    	  	String name = commands.queueTorrent(n);
			    	  	sendNotice(sender, "--> Download #" + n + " " + name + " is in the queue.");
			    	  }
			    	  else if( command.equalsIgnoreCase("START") ){
			    	  	int n = 0;
			    	  	try{
			    	  	  n = Integer.parseInt(incomingWords[3]);
			    	  	}
			    	  	catch(RuntimeException e){
			    	  	  sendNoPackageError(sender);
			    	  	  return;
			    	  	}
			    	  	String name = commands.startTorrent(n);
			    	  	sendNotice(sender, "--> Download #" + n + " " + name + " is started.");
			    	  }
			    	  else if( command.equalsIgnoreCase("STOP") ){
			    	  	int n = 0;
			    	  	try{
			    	  	  n = Integer.parseInt(incomingWords[3]);
			    	  	}
			    	  	catch(RuntimeException e){
			    	  	  sendNoPackageError(sender);
			    	  	  return;
			    	  	}
			    	  	String name = commands.stopTorrent(n);
			    	  	sendNotice(sender, "--> Download #" + n + " " + name + " is stopped.");
			    	  }
			    	  else if( command.equalsIgnoreCase("REMOVE") ){
			    	  	int n = 0;
			    	  	try{
			    	  	  n = Integer.parseInt(incomingWords[3]);
			    	  	}
			    	  	catch(RuntimeException e){
			    	  	  sendNoPackageError(sender);
			    	  	  return;
			    	  	}
			    	  	String name = commands.removeTorrent(n);
			    	  	sendNotice(sender, "--> Download #" + n + " " + name + " is removed.");
			    	  }
			    	  else if( command.equalsIgnoreCase("HOST") ){
			    	  	int n = 0;
			    	  	try{
			    	  	  n = Integer.parseInt(incomingWords[3]);
			    	  	}
			    	  	catch(RuntimeException e){
                sendNoPackageError(sender);
                return;
                }
			    	  	String name = commands.hostTorrent(n);
			    	  	sendNotice(sender, "--> Download #" + n + " " + name + " is hosted.");
			    	  }
        	}
        	catch(Exception e){
        		sendNotice(sender, "--> Error: " + e);

        	}

    	  } 
    	}
    	else{
    		sendNotice(sender, "Host " + user.toString() + " is NOT allowed to perform a admin chat with me." );
    	}
    }
  }
  
  private void sendNoPackageError(String sender) {
    sendNotice(sender, "--> Package dose not exists.");	
  }

  private void sendTorrentInfo(String sender, int n) {
    String[] info = commands.getTorrentInfo(n);
    if( info == null) {
      sendNoPackageError(sender);	
    }
    else{
      if( adminChat != null ){
        try{
          adminChat.sendLine("--> " + sender + " requesting info about #" + n + ".");
        }
        catch(IOException ie){}        	  	
      }
      
      if(BDCCPlugin.bdccIsInited && text != null)
        BDCCPluginView.getDisplay().asyncExec(new Runnable(){
          public void run(){
            if(text != null && !text.isDisposed())
              text.append("--> " + sender + " requesting info about #" + n + ".\n");        		  
          }  
        });   	
      for( int i=0;i<info.length;i++ ){
        sendNotice(sender, "--> " + info[i]);
      }
      
      if(config.getPluginBooleanParameter("BDCC Send Torrent", true)){	        
        sendNotice(sender, "--> Use \"/msg " + getNick() + " bt get #" + n + "\" to get the torrent file." );
      }
    }  
  }
  
  private void sendTorrentFile(String sender,int n){

  	try{
      String name = commands.sendTorrent(sender, n);
      if( name == null )
        sendNotice(sender, "--> Torrent #" + n + " dose not exist." );
      else{
        sendNotice(sender, "--> Torrent #" + n + " " + name + " is sending." );
        if( adminChat != null )
          adminChat.sendLine("--> " + sender + " requesting torrent #" + n + " " + name + ".");
        
        if(BDCCPlugin.bdccIsInited && text != null)
          BDCCPluginView.getDisplay().asyncExec(new Runnable(){
            public void run(){
              if(text != null && !text.isDisposed())
            	text.append("Sending Torrent #" + n + " " + name + " to " + sender + "\n");        		  
            }  
          });
      }
  	}
  	catch(Exception e){
  	  sendNotice(sender, "--> Error: " + e);
  	}
  }

  private void sendTorrentsList(String sender){
  	if( adminChat != null ){
  		try{
  	      adminChat.sendLine("--> " + sender + " requesting torrent list.");
  		}
  		catch(IOException ie){}
  	}
    String[] list = commands.getAllTorrents();
    sendNotice(sender, "--> ** " + config.getPluginStringParameter("BDCC AD Headline", ""));
    sendNotice(sender,"--> " +  commands.getStatusLines() );
    for( int i=0;i<list.length;i++ ){
      sendNotice(sender, "--> " + list[i] );
    }
    if( adminChat != null ){
  	  try{
  	    adminChat.sendLine("--> Sending Torrent list to " + sender);
  	  }
  	  catch(IOException e) {  	  	  	  
  	 	e.printStackTrace();
  	  } 	  	
  	}
    
    if(BDCCPlugin.bdccIsInited && text != null)
      BDCCPluginView.getDisplay().asyncExec(new Runnable(){
        public void run(){
          if(text != null && !text.isDisposed())
            text.append("Sending Torrent list to " + sender + "\n");        		  
        }  
      }); 
    sendNotice(sender, "--> ** "+ config.getPluginStringParameter("BDCC AD Creditline", "")); 
  }

  
  /**
   * Called when an incoming DCC Chat is connected to PircBot,
   * normally by administrators wishing to use the "admin" chat interface
   */
  protected void onIncomingChatRequest(DccChat chat){
    IrcUser user = new IrcUser(chat.getNick(), chat.getLogin(), chat.getHostname());
    
    if(ignoreManager.isIgnored(user))
      return;

    if(isAdmin(user)){
      config.getPluginStringParameter("BDCC Admin Password", "");       
      handleAdminChat(chat);
    }
    else{
    	sendNotice(chat.getNick(), "Host " + user.toString() + " is NOT allowed to perform a admin chat with me." );
    }
  }
  
  // ************ simple Administrator Chat *********************************************************************
  private void handleAdminChat(final DccChat chat){
    if(!config.getPluginBooleanParameter("BDCC Enable Admin", false))
    	return;
    final String adminpass = config.getPluginStringParameter("BDCC Admin Password", "");
    
    if(BDCCPlugin.bdccIsInited && text != null)
        BDCCPluginView.getDisplay().asyncExec(new Runnable(){
          public void run(){
            if(text != null && !text.isDisposed())
        	  text.append(chat.getNick() + " requesting an admin chat session.\n");
          }  
        });
    
    final Thread t = new Thread(){
      public void run(){
        try{
          try{
          chat.accept();
          chat.sendLine("Welcome to " + getNick());
          chat.sendLine(VERSION_INFO + " on " + pluginInterface.getAzureusName() + " " + pluginInterface.getAzureusVersion());
          chat.sendLine("   running " + getRunningTime());
          chat.sendLine(" ");
          chat.sendLine("Enter Your Password:");       
          
          String password = chat.readLine();

          if(adminpass.length() > 0 && password != null && password.equals(adminpass)){
            try{
              if(adminChat != null){
                adminChat.sendLine("Another admin chat accepted from " + chat.getNick());
                adminChat.close();
              }
            }
            catch(Exception e){}

            adminChat = chat;
            chat.sendLine(" ");
            chat.sendLine(" *** Entering DCC Chat Admin Interface");
            chat.sendLine(" *** For Help type \"help\"");
            chat.sendLine(" ");
            if(BDCCPlugin.bdccIsInited && text != null)
            BDCCPluginView.getDisplay().asyncExec(new Runnable(){
              public void run(){
                if(text != null && !text.isDisposed())
              	  text.append(chat.getNick() + " is allowed to perform an admin chat session.\n");
              }  
            });
            new BDCCAdminChat(commands, chat, config);
          }
          else{
            chat.close();
          }
          }
          catch(IOException e) {
            e.printStackTrace();
            try{ chat.close(); }
            catch(Exception x){}
          }
        }
        catch(Exception e){ e.printStackTrace(); }
      }
    };
    t.setDaemon(true);
    t.start();    
  }

  protected void onFileTransferFinished(DccFileTransfer transfer, Exception e) {
  	if(e != null){
  	  sendNotice(transfer.getNick(),"-== Transfer failed: " + e.getMessage() + " ==-");
  	  return;
  	}	
  	if(transfer.isOutgoing()){
  	  transfer.getFile().delete();
  	}  
  }
  
  /**
   * 
   * @return Running time in natural language
   */
  public String getRunningTime(){
    if(starupTime == null)
      return "";

    return BDCCHelper.formatTime(((new Date().getTime() - starupTime.getTime())/1000));
  }
  
  // ************ Public Get/Set *********************************************************************
  /**
   * Check an ircuser to see if it's an administrator of this bot
   * @param user
   * @return true if the user matches the admin host mask
   */
  private boolean isAdmin(IrcUser user) {
    String adminhost = config.getPluginStringParameter("BDCC Admin Host Mask", "*!*@*");
    WildcardMatch wm = new WildcardMatch();

    if(wm.match(user.toString().toLowerCase(), adminhost.toLowerCase()))
      return true;

    return false;
  }
  
  public String getChannel(){
    return channel;
  }

  public void setQuit(boolean isQuit) {
  	this.isQuit = isQuit;	
  }

  public void setStatusListener(Text text) {
  	this.text = text;
    if(BDCCPlugin.bdccIsInited)
      BDCCPluginView.getDisplay().asyncExec(new Runnable(){
        public void run(){
          if(text != null && !text.isDisposed()){
            if(isConnected())
      	      text.append("Connected\n");
        	else
      	      text.append("Disconnected\n");
      	  }
        }  
      });
  }

}
