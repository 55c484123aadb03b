/*
 * Shows one of two settings screens, chosen by the short "type" extra. A value of 0 gives the
 * login screen (service URL, language, data deletion); any other value gives the app-list screen
 * (sync mode and frequency, pending count, password, send, deletion). Edits go into a clone of
 * Global._Config held in mConfig. saveConfig installs that clone globally, starts or stops
 * SynchroManager to match it, and persists it; this runs on destroy and before the language and
 * deletion confirmations close the screen. onCreate must run initPreferences before loadConfig,
 * because loading fills the preference fields that initPreferences looks up.
 */
package es.raldetec.amplus.core.activities;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import es.raldetec.amplus.core.R;
import es.raldetec.amplus.core.globals.Global;
import es.raldetec.amplus.core.globals.LanguageManager;
import es.raldetec.amplus.core.globals.SynchroManager;
import es.raldetec.amplus.core.threads.SynchroThread.OnSendDataListener;
import es.raldetec.amplus.data.configuration.Configuration;
import es.raldetec.amplus.data.configuration.Synchronization.SyncronizationType;
import es.raldetec.amplus.data.services.Credentials;
import es.raldetec.amplus.managers.EntityManager;
import es.raldetec.amplus.managers.WebServiceManager;
import es.raldetec.amplus.utils.Util;

public class ConfigActivity  extends PreferenceActivity {
	
	PreferenceActivity				mContext;
	/**
	 * 0 selects the login screen and any other value the app-list screen; the preference fields
	 * belonging to the screen not shown stay null.
	 */
	short							mType = 0;
	Resources 						mRes;
	/**
	 * Working copy of the configuration; listeners edit this, and Global._Config only sees the
	 * changes once saveConfig runs.
	 */
	Configuration 					mConfig;
	//Login
	EditTextPreference 				mUrl;
	ListPreference 					mLanguages;
	//Applist
	ProgressDialog 					mProgressDlg;
	EditTextPreference 				mFrequency;
	CheckBoxPreference 				mSynchroType;
	Preference			 			mPendingData;
	Preference 						mPassword;
	Preference 						mSendData;
	Preference 						mDeleteDB;
	/**
	 * Created during construction on the main thread, so runnables posted to it run there and may
	 * update preferences.
	 */
	Handler 						mHandler = new Handler();
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.config);
        setTitle(LanguageManager.getText("Configuration"));
        mContext=this;
    	// The starting intent must carry extras; a missing "type" reads as 0, which selects the
    	// login screen.
    	mType = this.getIntent().getExtras().getShort("type");
    	if(mType==0){
    		this.addPreferencesFromResource(R.xml.preferences_login);
    	}else{
    		this.addPreferencesFromResource(R.xml.preferences_applist);
    	}
        mRes = this.getResources();
        initPreferences();
        loadConfig();
	}
	
	@Override
	protected void onDestroy() {
		// Every close of the screen commits the working copy, so edits are kept without an
		// explicit save action.
		saveConfig();
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	private void initPreferences(){
		// Each branch only looks up keys of the resource loaded in onCreate, since findPreference
		// returns null for keys of the other screen.
		if(mType==0){
			PreferenceCategory	prefServicesCat = (PreferenceCategory)findPreference("prefServiciosCategory");
			PreferenceCategory	prefUserCat 	= (PreferenceCategory)findPreference("prefUsuarioCategory");
			Preference 			prefIMEI		= findPreference("prefIMEI"); 
			Preference 			prefAppVersion	= findPreference("prefVersionAplicacion");
			prefServicesCat.setTitle(LanguageManager.getText("Services"));
			prefUserCat.setTitle(LanguageManager.getText("User"));
			prefIMEI.setTitle(LanguageManager.getText("ViewIdentifier"));
			prefIMEI.setSummary(Util.getDeviceID(this));
			prefAppVersion.setTitle(LanguageManager.getText("ViewVersion"));
			prefAppVersion.setSummary(Global.VERSION_NAME);
			mUrl 	= (EditTextPreference)findPreference("prefUrl");
			mLanguages= (ListPreference)findPreference("prefIdioma");
			mDeleteDB = findPreference("prefBorrarDatos");
			mUrl.setTitle(LanguageManager.getText("URL"));
			mUrl.setDialogTitle(LanguageManager.getText("URL"));
			mLanguages.setTitle(LanguageManager.getText("Language"));
			mLanguages.setDialogTitle(LanguageManager.getText("Language"));
			mUrl.setOnPreferenceChangeListener(mOnUrlChanged);
			mLanguages.setOnPreferenceChangeListener(mOnLanguageChanged);
			mDeleteDB.setOnPreferenceClickListener(mOnDeleteDBClick);
			mDeleteDB.setTitle(LanguageManager.getText("DeleteData"));
			mDeleteDB.setSummary(LanguageManager.getText("DeleteDataSubtitle"));
		}
		else{
			PreferenceCategory	prefCommunicationsCat=(PreferenceCategory)findPreference("prefComunicacionesCategory");
			PreferenceCategory	prefUserCat			= (PreferenceCategory)findPreference("prefUsuarioCategory");
			PreferenceCategory	prefDataCat 		= (PreferenceCategory)findPreference("prefAccionesCategory");
			Preference 			prefIMEI			= findPreference("prefIMEI");
			prefCommunicationsCat.setTitle(LanguageManager.getText("Services"));
			prefUserCat.setTitle(LanguageManager.getText("User"));
			prefDataCat.setTitle(LanguageManager.getText("Data"));
			prefIMEI.setTitle(LanguageManager.getText("ViewIdentifier"));
			prefIMEI.setSummary(Util.getDeviceID(this));
			mFrequency 	= 	(EditTextPreference)findPreference("prefFrecuencia");
			mSynchroType= 	(CheckBoxPreference)findPreference("prefTipoEnvio");
			mPendingData= 	findPreference("prefPendientes");
			mPassword 	= 	findPreference("prefPassword");
			mDeleteDB 	= 	findPreference("prefBorrarBDD");
			mSendData 	= 	findPreference("prefEnviarDatos");
			mFrequency.setOnPreferenceChangeListener(mOnFrequencyChanged);
			mSynchroType.setOnPreferenceChangeListener(mOnSynchroTypeChanged);
			mPassword.setOnPreferenceClickListener(mOnPasswordClick);
			mDeleteDB.setOnPreferenceClickListener(mOnDeleteDBClick);
			mSendData.setOnPreferenceClickListener(mOnSendDataClick);
			mPassword.setTitle(LanguageManager.getText("Password"));
			mPassword.setSummary(LanguageManager.getText("PasswordSubtitle"));
			mSynchroType.setTitle(LanguageManager.getText("ModeAutomatic"));
			mFrequency.setTitle(LanguageManager.getText("FrecuencySecs"));
			mFrequency.setDialogTitle(LanguageManager.getText("FrecuencySecs"));
			mFrequency.setPositiveButtonText(LanguageManager.getText("OK"));
			mFrequency.setNegativeButtonText(LanguageManager.getText("Cancel"));
			// Restricts input to a numeric keyboard; the text is still parsed and range-checked in
			// mOnFrequencyChanged.
			mFrequency.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
			mPendingData.setTitle(LanguageManager.getText("PendingData"));
			mDeleteDB.setTitle(LanguageManager.getText("DeleteData"));
			mDeleteDB.setSummary(LanguageManager.getText("DeleteDataSubtitle"));
			mSendData.setTitle(LanguageManager.getText("SendData"));
			mSendData.setSummary(LanguageManager.getText("SendDataSubtitle"));
			//Cambiamos el manejador de la generacion de paquetes
			SynchroManager.setOnSendDataListener(mOnSendDataListener);
		}
	}
	
	private void loadConfig(){
		boolean automatic=true;
		// Cloning keeps the listeners' edits off the live configuration until saveConfig swaps the
		// copy in.
		mConfig= Global._Config.clone();
		if(mType==0){
			mUrl.setText(mConfig.getURLServices());
			mUrl.setSummary(mConfig.getURLServices());
			mLanguages.setSummary(LanguageManager.getName());
			mLanguages.setEntries(LanguageManager.getLanguagesNames());
			mLanguages.setEntryValues(LanguageManager.getLanguagesIds());
			// The value must match one of the ids given as entry values so the list dialog marks
			// the current language as selected.
			mLanguages.setValue(String.valueOf(LanguageManager.getId()));
		}
		else{
			mFrequency.setSummary(String.valueOf(mConfig.getSynchronization().getFrequency()));
			mFrequency.setText(String.valueOf(mConfig.getSynchronization().getFrequency()));
			int pendingData = Global.getDataPendingCount();
			mPendingData.setSummary(String.valueOf(pendingData));
			// The send action is offered only when records are waiting: 3 pending enables it, 0
			// disables it.
			if (pendingData>0)
				mSendData.setEnabled(true);
			else
				mSendData.setEnabled(false);
			automatic=(mConfig.getSynchronization().getType()==SyncronizationType.Automatic)?true:false;
			mSynchroType.setChecked(automatic);
			// Frequency only matters in automatic mode, so its field is editable only while the
			// box is checked.
			mFrequency.setEnabled(automatic);
		}
	}
	
	/**
	 * Crea el dialogo para la peticion de una nueva contraseña
	 */
	private void createConfirmationPasswordDialog(){
		LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	   	View layout = inflater.inflate(R.layout.confirm_password_dialog,(ViewGroup)findViewById(R.id.layoutDialogoPassword));
	   	
	   	final EditText  currentPassword 	= (EditText)layout.findViewById(R.id.editPassword);
	   	final EditText  newPassword1 		= (EditText)layout.findViewById(R.id.editNuevaPassword1);
	   	final EditText  newPassword2 		= (EditText)layout.findViewById(R.id.editNuevaPassword2);
	   	TextView txtCurrentPassword			= (TextView)layout.findViewById(R.id.textoPassword);
	   	TextView txtNewPassword1			= (TextView)layout.findViewById(R.id.textoNuevaPassword1);
	   	TextView txtNewPassword2			= (TextView)layout.findViewById(R.id.textoNuevaPassword2);
	   	final TextView error				= (TextView)layout.findViewById(R.id.textoComprobarPassword);
	   	txtCurrentPassword.setText(LanguageManager.getText("Current"));
	   	txtNewPassword1.setText(LanguageManager.getText("NewPassword"));
	   	txtNewPassword2.setText(LanguageManager.getText("ConfirmPassword"));
	   	
	   	AlertDialog.Builder 	builder = new AlertDialog.Builder(this);
	   	builder.setTitle(LanguageManager.getText("ShortTitleChangePassword"));
		builder.setView(layout);
		
		// Only the confirmation field is watched, so the mismatch hint refreshes while typing the
		// second password; editing the first one afterwards leaves the hint unchanged until the
		// second changes again.
		newPassword2.addTextChangedListener(new TextWatcher() {

	        @Override
	        public void onTextChanged(CharSequence s, int start, int before, int count) {
	        }

	        @Override
	        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	        }

	        @Override
	        public void afterTextChanged(Editable s) {
				String strPass1= newPassword1.getText().toString();
				String strPass2= newPassword2.getText().toString();
				if (strPass1.equals(strPass2)){
					error.setText("");
				}else{
					error.setText(LanguageManager.getText("NewPasswordAndConfirmedDontMatch"));
				}	        
	       }
	    });
		
		builder.setNegativeButton(LanguageManager.getText("Cancel"), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				//si cancela al comprobación no hacemos nada
			}
		});
		
		builder.setPositiveButton(LanguageManager.getText("OK"), new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	// Three checks run in order: the current password against the in-memory
		    	// credentials, then equality of both new entries, then the web service call with
		    	// the session token. Any failure only shows a message, and the dialog closes
		    	// either way.
		    	String strCurrentPassword =currentPassword.getText().toString();
		    	if(strCurrentPassword.equals(Global._Credentials.getPassword()) ){
		    		String strNewPassword1 =newPassword1.getText().toString();
		    		String strNewPassword2 =newPassword2.getText().toString();
		    		if(strNewPassword1.equals(strNewPassword2) ){
		    			WebServiceManager wsMgr = new WebServiceManager(Global._Services);
		    			try {
		    				boolean result;
		    				result = wsMgr.changePassword(Global._Token, strNewPassword1);
		    				// The local credentials and the stored login change only after the
		    				// server accepts the new password, so a refused or failed call leaves
		    				// the old password in place.
		    				if(result){
		    					Global._Credentials.setPassword(strNewPassword1);
		    					Global.getEntityManager().saveLogin(Global._Credentials.getLogin(), strNewPassword1, Global._Credentials.getClient());
		    					Util.showShortMessage(getBaseContext(), LanguageManager.getText("PasswordChanged"));
		    				}else{
		    					Util.showShortMessage(getBaseContext(), LanguageManager.getText("OperationCouldNotBePerformed"));
		    				}
		    			} catch (Exception e) {
		    				Util.showShortMessage(getBaseContext(), LanguageManager.getText("OperationCouldNotBePerformed"));
		    				e.printStackTrace();
		    			}
		    		}else{
		    			Util.showShortMessage(getBaseContext(), LanguageManager.getText("NewPasswordAndConfirmedDontMatch"));
		    		}
		    	}else{
					Util.showShortMessage(getBaseContext(), LanguageManager.getText("InvalidCurrentPassword"));
		    	}
		    }
		});
		
       AlertDialog passwordDialog = builder.create();
	   passwordDialog.show();
	}

    	private void showConfirmDialog(String title,String message,OnClickListener positiveButtonListener) {
    		AlertDialog.Builder 		dlg;
    		dlg=new Builder(this);
    		dlg.setMessage(message);
    		dlg.setTitle(title);
    		// Not cancelable, so back or an outside touch cannot dismiss it; the user must choose
    		// OK or Cancel.
    		dlg.setCancelable(false);
    		dlg.setPositiveButton(LanguageManager.getText("OK"), positiveButtonListener);
    		dlg.setNegativeButton(LanguageManager.getText("Cancel"),new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    			}
    		});
    		dlg.create();
    		dlg.show();
    	}
    	
    	private void showProgressDialog(String title,String message){
    		mProgressDlg = new ProgressDialog(this);
    		mProgressDlg.setCancelable(false);
    		mProgressDlg.setTitle(title);
    		mProgressDlg.setMessage(message);
    		mProgressDlg.show();
    	}
    	
       	private void dismissProgressDialog(){
       		// Does nothing when no progress dialog is open; clearing the field turns a repeated
       		// call into a no-op.
       		if(mProgressDlg!=null){
       			mProgressDlg.dismiss();
       			mProgressDlg=null;
       		}
       	}
    	
       	private void deleteDB(){
       		 // Local data is cleaned first. The client id for deleteClientData comes from the
       		 // in-memory credentials or, if there are none, from the login stored in the database.
       		 Global.cleanDatabase();
       		 Credentials creden=null;
       		 creden = Global._Credentials;
       		 if (creden==null){
       	    	EntityManager dbMgr = Global.getEntityManager();
       	    	creden = dbMgr.getLogin();
       		 }
       		 // With no credentials in memory or in the database, only the cleanDatabase step takes
       		 // effect.
       		 if (creden!= null)
       			 Global.deleteClientData(creden.getClient());
        }
       	
       	private void sendData(){
        	// Nothing happens when no data is pending, and the button keeps its current state.
        	int pendingData = Global.getDataPendingCount();
       		if (pendingData>0){
       			//Deshabilitamos el boton de envio para garantizar que no sea pulsado dos veces y asi poder 
       			//saber cuando acaba mediante el listener
       			mSendData.setEnabled(false);
       			//Enviamos todo de golpe
        		try {
					// An exception from start is only printed, and the progress message below is
					// still shown.
					SynchroManager.start(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
           		Util.showLongMessage(getApplicationContext(),LanguageManager.getText("PendingDataProgress"));
       		}        	
       	}
       
       private void saveConfig(){
  			// Kept so the frequency in force before the swap can be compared with the new one.
  			Configuration previousConfig = Global._Config;
  			Global._Config=mConfig;     		
       		if(mConfig.getSynchronization().getType()==SyncronizationType.Automatic){
       			// Example: in automatic mode, a frequency change from 30 to 60 stops the
       			// synchronizer, and the check below restarts it. With 30 unchanged and the
       			// synchronizer already running, nothing restarts. When saveConfig runs twice, as
       			// through a confirmation and then onDestroy, the second call compares mConfig with
       			// itself and only starts the synchronizer if it is not running.
       			if(previousConfig == null || mConfig.getSynchronization().getFrequency()!=previousConfig.getSynchronization().getFrequency()){
           			SynchroManager.stop();
       			}
       		    if (!SynchroManager.isRunning())
       		    	SynchroManager.start(true);
       		}else{
           		// Manual mode stops any automatic run; sending then happens only through sendData.
           		SynchroManager.stop();
       		}
  			Global.saveConfig();
       }
        
    	
    	Preference.OnPreferenceChangeListener mOnUrlChanged = new Preference.OnPreferenceChangeListener(){
    		public boolean onPreferenceChange(Preference preference, Object newValue) {
    			// Applied at once to both the working copy and the live service endpoint, before
    			// saveConfig runs.
    			String url= newValue.toString();
    			preference.setSummary(url);
    			mConfig.setURLSevices(url);
    			Global.changeServiceUrl(url);
    			return true;
    		}
    	};
    	
        Preference.OnPreferenceChangeListener mOnLanguageChanged = new Preference.OnPreferenceChangeListener() {
             public boolean onPreferenceChange(Preference preference, Object newValue) {
            	 
            	 // The ids are compared as strings: newValue is the chosen entry value, and the
            	 // current id is converted with String.valueOf.
            	 String language= newValue.toString();
 
            	 //obtenemos el idioma actual
            	 String currentLang = String.valueOf(LanguageManager.getId());
 
            	 //si son diferentes cambiamos el idioma y lo notificamos
            	 if (!language.equals(currentLang)){
		  			// The language switches immediately, so the summary and the confirmation
		  			// dialog below already use the new language's texts.
		  			LanguageManager.setLanguage(language);
		  			preference.setSummary(LanguageManager.getName());
		  			mConfig.setConfigLanguage(language);
		  			showConfirmDialog(LanguageManager.getText("Language"),LanguageManager.getText("LanguageChangedMessage"),mChangeLanguageOK);
            	 }
             // Returning true stores the chosen value even when it equals the current language.
             return true;
            }
        };

        Preference.OnPreferenceClickListener mOnDeleteDBClick = new Preference.OnPreferenceClickListener() {
     		public boolean onPreferenceClick(Preference preference) {
     			// Deletion runs only from the dialog's OK button, through mDeleteDBOK.
     			showConfirmDialog(LanguageManager.getText("DeleteData"),LanguageManager.getText("ConfirmDeleteData"),mDeleteDBOK);
     		   	return true;
     		}
     	};
     	
        Preference.OnPreferenceClickListener mOnSendDataClick = new Preference.OnPreferenceClickListener() {
    		public boolean onPreferenceClick(Preference preference) {
    			// Sending runs only after confirmation, through mSendDataOK.
    			showConfirmDialog(LanguageManager.getText("SendData"),LanguageManager.getText("ConfirmSendData"),mSendDataOK);
    		   	return true;
    		}
    	};

    	Preference.OnPreferenceChangeListener mOnFrequencyChanged = new Preference.OnPreferenceChangeListener(){
    		public boolean onPreferenceChange(Preference preference, Object newValue) {
    			// Returning false rejects the edit and keeps the previous value and summary. For
    			// example, "45" is stored; "0" or "-5" shows FrequencyWarning; "abc" or a number
    			// beyond the long range shows InvalidFrequency.
    			boolean valid = false;
    			String frequency= newValue.toString();
    			try{
    				long value = Long.parseLong(frequency);
    				if(value>0){
    					mConfig.getSynchronization().setFrequency(value);
    					preference.setSummary(frequency);
    					valid = true;
    				}else{
    					Util.showShortMessage(getBaseContext(),LanguageManager.getText("FrequencyWarning"));
    				}
    			}catch(NumberFormatException nfe){
    				Util.showShortMessage(getBaseContext(),LanguageManager.getText("InvalidFrequency"));
    			}
    			return valid;
    		}
    	};

    	Preference.OnPreferenceChangeListener mOnSynchroTypeChanged = new Preference.OnPreferenceChangeListener(){
    		public boolean onPreferenceChange(Preference preference, Object newValue) {
    			// newValue is the checkbox's Boolean, so its toString gives "true" or "false",
    			// which is parsed back.
    			boolean automatic = Boolean.parseBoolean(newValue.toString());
    			SyncronizationType type= (automatic?SyncronizationType.Automatic:SyncronizationType.Manual);
    			mConfig.getSynchronization().setType(type);
    			// Mirrors loadConfig: the frequency is editable only in automatic mode.
    			mFrequency.setEnabled(automatic);
    			return true;
    		}
    	};
    	
    	Preference.OnPreferenceClickListener mOnPasswordClick = new Preference.OnPreferenceClickListener(){
    		public boolean onPreferenceClick(Preference preference) {
    			createConfirmationPasswordDialog();
    			return true;
    		}
    	};
    	
    	DialogInterface.OnClickListener mDeleteDBOK= new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			// Settings are committed before local and client data are deleted. RESULT_OK lets
    			// the caller react; AmplusActivity, for instance, finishes on a successful result
    			// for RequestCodes.EXIT.
    			saveConfig();
    			deleteDB();
    			setResult(RESULT_OK);
    			// finishActivity closes any activity this screen started with RequestCodes.EXIT;
    			// finish then closes this screen, and its onDestroy saves again.
    			finishActivity(RequestCodes.EXIT);
    			finish();
    			dialog.dismiss();
    		}
    	};
    	
    	DialogInterface.OnClickListener mChangeLanguageOK= new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			// Leaves through the same path as deletion, so the caller receives RESULT_OK after
    			// a language change.
    			saveConfig();
    			setResult(RESULT_OK);
    			finishActivity(RequestCodes.EXIT);
    			finish();
    			dialog.dismiss();
    		}
    	};
    	
    	DialogInterface.OnClickListener mSendDataOK= new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			// sendData has already disabled the send button and started sending by the time
    			// the dialog is dismissed.
    			sendData();
    			dialog.dismiss();
    		}
    	};

    	/**
    	 * Installed in SynchroManager by initPreferences for the app-list screen; its callbacks go
    	 * through mHandler so preference updates happen on the main thread.
    	 */
    	OnSendDataListener mOnSendDataListener=new OnSendDataListener() {
			@Override
			public void onSendData() {
				mHandler.post(new java.lang.Runnable() {
					@Override
					public void run() {
						// Refreshes the pending count shown on the screen at each send
						// notification.
						mPendingData.setSummary(String.valueOf(Global.getDataPendingCount()));
					}
				});
			}

			@Override
			public void onStopSend() {
				mHandler.post(new java.lang.Runnable() {
					@Override
					public void run() {
				    	// When sending stops, the button comes back only if records remain: 2 left
				    	// enables it, 0 keeps it disabled.
				    	int pendingData = Global.getDataPendingCount();
				    	if (pendingData>0)
				    		mSendData.setEnabled(true);
				    	else
				    		mSendData.setEnabled(false);
					}
				});
			}
    	};
}
