/*
 * Collects the backend's command names and endpoint addresses as string constants. The nested
 * Command class holds values of the kind that go into a request's command field, while the outer
 * fields build endpoints by appending a path to HOST. HttpUtils.post takes an endpoint and a
 * command string and wraps the command, with its parameters, into the posted JSON body, so one
 * endpoint can serve many commands. Nothing here holds state; every value is fixed at class
 * initialisation.
 */
package com.cyridex.yewen.data;

/**
 * @ClassName: Api
 * @Description: Constants that are used to define an API
 */
public class Api {
	
	/**
	 * @ClassName: Command
	 * @Description: Constants that are API commands
	 */
	@SuppressWarnings("unused")
	public static final class Command {
		/**
		 * Constant names do not always match their values, and what reaches the server is the
		 * string value, so when adding or renaming a command change the value only to match the
		 * server, never to match the constant's name.
		 */
		public static final String Command_CallBack = "CallBack";
		/**
		 * Distinct from Command_userfindbyvoips further down: the word order in the value differs,
		 * so the two are different commands.
		 */
		public static final String Command_finduserbyvoips = "finduserbyvoips";
		public static final String Command_finduseraccids = "finduseraccids";

		/**
		 * Values are sent exactly as written, so mixed-case values such as userexistLoginName must
		 * keep their capitals when edited.
		 */
		public static final String Command_userlogin = "userlogin";
		public static final String Command_userregnum = "userregnum";
		/**
		 * Kept apart from Command_userloginapi and Command_userupdateloginapi below; each value is
		 * its own command even where the names overlap.
		 */
		public static final String Command_usersignup = "usersignup";
		public static final String Command_userloginapi = "userloginapi";
		public static final String Command_userexistLoginName = "userexistLoginName";
		public static final String Command_userinfo = "userinfo";
		public static final String Command_userprivacy = "userprivacy";
		public static final String Command_userupdate = "userupdate";
		public static final String Command_userchangepsw = "userchangepsw";
		public static final String Command_useravatar = "useravatar";
		public static final String Command_userupdateloginapi = "userupdateloginapi";
		public static final String Command_userresetpsw = "userresetpsw";
		public static final String Command_usercontacts = "usercontacts";

		public static final String Command_getmsgrelation = "getmsgrelation";
		public static final String Command_applyposition = "applyposition";
		public static final String Command_canapplyposition = "canapplyposition";
		public static final String Command_userfootprint = "userfootprint";
		public static final String Command_viewuserhome = "viewuserhome";

		public static final String Command_usersetcalled = "usersetcalled";
		/**
		 * Differs from the value of Command_searchkeyword2 in prefix and capital letter, so the
		 * two are separate commands.
		 */
		public static final String Command_usergetAngel = "usergetAngel";

		public static final String Command_servicelist = "servicelist";

		public static final String Command_setcalleduser = "setcalleduser";
		/**
		 * Command_getcurcalledtime, Command_usercalledtime and Command_updatecalledtime share a
		 * stem but are three separate values.
		 */
		public static final String Command_getcurcalledtime = "getcurcalledtime";
		public static final String Command_getcallrecords = "getcallrecords";
		public static final String Command_usercalledtime = "usercalledtime";
		/**
		 * The same path segment also appears at the end of UploadUrl_info below.
		 */
		public static final String Command_uploadreg = "uploadreg";
		public static final String Command_updatecalledtime = "updatecalledtime";
		public static final String Command_getpushinfo = "getpushinfo";
		public static final String Command_shuopush = "shuopush";
		public static final String Command_getuserbyid = "getuserbyid";
		public static final String Command_getuserext = "getuserext";
		public static final String Command_updateuserext = "updateuserext";

		public static final String Command_tasklist = "tasklist";

		public static final String Command_getusertask = "getusertask";
		public static final String Command_taskbyuser = "taskbyuser";
		public static final String Command_setdischarging = "setdischarging";
		/**
		 * The value is spelled setdischarggone; keep it exactly, since any change alters the
		 * command sent.
		 */
		public static final String Command_setdischarggone = "setdischarggone";
		public static final String Command_getdischarging = "getdischarging";
		public static final String Command_taskmedal = "taskmedal";
		public static final String Command_taskmedallist = "taskmedallist";
		public static final String Command_gettaskscore = "gettaskscore";

		public static final String Command_usercustupdate = "usercustupdate";
		public static final String Command_getcomments = "getcomments";
		/**
		 * Here and in the next two lines the value drops the get prefix the constant name carries:
		 * getmycomments sends mycomments.
		 */
		public static final String Command_getmycomments = "mycomments";
		public static final String Command_getnewcommentnum = "newcommentnum";
		public static final String Command_getnewsysmsgnum = "newsysmsgnum";

		public static final String Command_deletecomment = "deletecomment";
		/**
		 * Sends sysmsgs, not getsysmsgs; Command_msgsyss below is a separate value with the words
		 * reversed.
		 */
		public static final String Command_getsysmsgs = "sysmsgs";
		public static final String Command_msgsyss = "msgsyss";
		public static final String Command_msgback = "msgback";
		public static final String Command_addpraise = "addpraise";
		public static final String Command_addcomment = "addcomment";
		public static final String Command_updatepushrecord = "updatepushrecord";
		public static final String Command_gettopics = "gettopics";
		public static final String Command_searchkeyword = "searchkeyword";
		/**
		 * The value is getangel, unrelated to the searchkeyword value above; callers picking a
		 * search command must choose by value.
		 */
		public static final String Command_searchkeyword2 = "getangel";
		public static final String Command_searchcontent = "searchcontent";
		public static final String Command_searchcontentkey = "searchcontentkey";
		/**
		 * The value keeps the spelling searchcontentorther and is sent as written.
		 */
		public static final String Command_searchcontentorther = "searchcontentorther";

		public static final String Command_getvisits = "getvisits";
		public static final String Command_updatevisits = "updatevisits";
		public static final String Command_addattention = "addattention";
		public static final String Command_delattention = "delattention";
		public static final String Command_existattention = "existattention";
		/**
		 * Sends userattentions, not getattentions.
		 */
		public static final String Command_getattentions = "userattentions";
		public static final String Command_getranking = "getranking";

		public static final String Command_toolssetmessage = "toolssetmessage";
		public static final String Command_deletenumber = "deletenumber";
		public static final String Command_cansendmsg = "cansendmsg";

		public static final String Command_getuseraudio = "getuseraudio";
		/**
		 * This constant and the next hold the same value, appStore, so either name produces an
		 * identical request.
		 */
		public static final String Command_appstorelist = "appStore";
		public static final String Command_appStore = "appStore";
		public static final String Command_appdownload = "appdownload";
		public static final String Command_appupdate = "appupdate";

		public static final String Command_getmembercof = "getmembercof";
		public static final String Command_getmembers = "getmembers";
		public static final String Command_randomfriend = "randomfriend";
		public static final String Command_cancalluser = "cancalluser";
		public static final String Command_addmember = "addmember";
		public static final String Command_buymember = "buymember";

		/**
		 * Sends scorestorelist, without the get prefix.
		 */
		public static final String Command_getscorestorelist = "scorestorelist";
		public static final String Command_getusernum = "getusernum";
		public static final String Command_getflashlast = "getflashlast";
		public static final String Command_userorder = "userorder";
		public static final String Command_getmenupid = "getmenupid";

		public static final String Command_installinfo = "installinfo";
		public static final String Command_saveInstall = "saveInstall";

		public static final String Command_logaddclient = "logaddclient";
		public static final String Command_logadduser = "logadduser";

		public static final String Command_pictureprivacy = "pictureprivacy";
		/**
		 * userfindprivacy is its own value, separate from userprivacy and pictureprivacy.
		 */
		public static final String Command_userfindprivacy = "userfindprivacy";
		public static final String Command_userdeletepic = "userdeletepic";
		public static final String Command_getfileresource = "getfileresource";
		public static final String Command_picsum = "picsum";
		public static final String Command_picturedelete = "picturedelete";
		public static final String Command_getalbumbyuserid = "getalbumbyuserid";

		public static final String Command_userfindbyvoips = "userfindbyvoips";
		public static final String Command_updateusercust = "updateusercust";

		public static final String Command_yeepayrush = "yeepayrush";
		public static final String Command_rulerecharge = "rulerecharge";
		public static final String Command_rechargerule = "rechargerule";

		/**
		 * The value is servicestate, which shares nothing with the name Command_upload; search by
		 * value when tracing server calls.
		 */
		public static final String Command_upload = "servicestate";
		public static final String Command_smspayyes = "smspayyes";
		public static final String Command_smspayno = "smspayno";
		public static final String Command_smspaystate = "smspaystate";
		public static final String Command_smspaydelete = "smspaydelete";

		public static final String Command_userfootprintroom = "userfootprintroom";

		public static final String Command_salegift = "salegift";
		public static final String Command_giftsend = "giftsend";
		public static final String Command_giftmylist = "giftmylist";
		public static final String Command_giftlist = "giftlist";
		public static final String Command_giftnewlist = "giftnewlist";
		public static final String Command_giftuserorder = "giftuserorder";
		public static final String Command_getfansgift = "getfansgift";
		/**
		 * Sends getgift in the singular, unlike the plural constant name.
		 */
		public static final String Command_getgifts = "getgift";

		public static final String Command_vicinityUser = "vicinityUser";
		public static final String Command_userzoneNum = "userzoneNum";
		public static final String Command_serviceRandomVoip = "serviceRandomVoip";
		public static final String Command_isywuser = "isywuser";
		public static final String Command_serviceScore = "serviceScore";
		public static final String Command_serviceFeedback = "serviceFeedback";
		public static final String Command_servicePic = "servicePic";

		public static final String Command_configlist = "configlist";
		public static final String Command_dictuser = "dictuser";

		public static final String Command_giveuptask = "giveuptask";
		public static final String Command_addbankcard = "addbankcard";
		public static final String Command_scoreexchange = "scoreexchange";
		public static final String Command_chgiftscore = "chgiftscore";
		public static final String Command_advertlist = "advertlist";
		public static final String Command_columnlist = "columnlist";

		public static final String Command_signin = "signin";
		public static final String Command_signininfo = "signininfo";
		public static final String Command_savechecknum = "savechecknum";
		/**
		 * commentadd, commentdel and commentsget are values separate from addcomment,
		 * deletecomment and getcomments above, despite the similar words.
		 */
		public static final String Command_commentadd = "commentadd";
		public static final String Command_commentdel = "commentdel";
		public static final String Command_commentsget = "commentsget";

		public static final String Command_appmyinstall = "appmyinstall";

		/**
		 * signinis, signinbuy, signinday and signinrule extend the signin stem of Command_signin
		 * and Command_signininfo; each is sent as its own command.
		 */
		public static final String Command_signinis = "signinis";
		public static final String Command_signinbuy = "signinbuy";
		public static final String Command_signinday = "signinday";
		public static final String Command_signinrule = "signinrule";

		public static final String Command_userScore = "userScore";
		public static final String Command_addscore = "addscore";
		public static final String Command_serviceUserByColumn = "serviceUserByColumn";
		public static final String Command_appinstall = "appinstall";

		/**
		 * A full endpoint kept inside Command and written out literally rather than built from
		 * HOST, so changing HOST leaves it unchanged; it currently equals HOST plus /uploadreg.
		 */
		public static final String UploadUrl_info = "http://api.example/yewen4s/uploadreg"; // 上传接口
	}

	@SuppressWarnings("unused")
	private static final String AMPERSAND = "&";

	@SuppressWarnings("unused")
	private static final String QUERY_STRING = "?";

	@SuppressWarnings("unused")
	private static final String SEPARATOR = "/";


	/**
	 * Fixed at 10 and public, so every caller reading it shares one value and a change affects
	 * them all at once.
	 */
	public static final int DEFAULT_PAGER = 10;

	/**
	 * Base for every endpoint below; each is HOST plus a path, so editing HOST moves all of them
	 * together.
	 */
	public static final String HOST = "http://api.example/yewen4s";
	/**
	 * Upload endpoints sit directly under HOST, e.g. this one is HOST followed by /uploadavatar.
	 */
	public static final String UploadUrl_Profile = HOST + "/uploadavatar";
	public static final String UploadUrl_UploadMulti = HOST + "/uploadpicture";
	public static final String UploadUrl_ImageHead = HOST + "/uploadpic";
	public static final String UploadUrl_Image = HOST + "/uploadgen";
	/**
	 * BASE_API is the service root; API, API_3 and API_4 extend that same /service path with
	 * android, android3 and android4, so API_4 ends in /service/android4.
	 */
	public static final String BASE_API = HOST + "/service";
	public static final String API = HOST + "/service/android";
	public static final String API_3 = HOST + "/service/android3";
	public static final String API_4 = HOST + "/service/android4";
	public static final String LOCALHOST = "";
}
