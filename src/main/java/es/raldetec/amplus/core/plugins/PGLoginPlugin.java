/*
 * Handles the login screen's actions from the web view. "checkLogin" reads user, password and
 * client from the screen's text fields. It authenticates online through GlobalService when the
 * network is available, and otherwise against the login stored locally. After a successful login
 * the credentials go into Global and are compared with the last stored login: a different user or
 * client sends pending data (if the user confirms) and wipes local data before the new login is
 * saved, and then user info is fetched and the device info thread is started. "LoadFields_"
 * returns the screen JSON rebuilt, and "OpenConfiguration" opens the configuration screen on the
 * UI thread.
 */
package es.raldetec.amplus.core.plugins;

import android.content.Intent;
import android.util.Log;

import com.phonegap.api.PhonegapActivity;
import com.phonegap.api.PluginResult;

import es.raldetec.amplus.communications.NetworkState;
import es.raldetec.amplus.core.R;
import es.raldetec.amplus.core.activities.ConfigActivity;
import es.raldetec.amplus.core.activities.RequestCodes;
import es.raldetec.amplus.core.exceptions.SendDataException;
import es.raldetec.amplus.core.globals.Global;
import es.raldetec.amplus.core.globals.GlobalService;
import es.raldetec.amplus.core.globals.LanguageManager;
import es.raldetec.amplus.core.globals.SynchroManager;
import es.raldetec.amplus.core.threads.SendDeviceInfoThread;
import es.raldetec.amplus.data.device.SecurityToken;
import es.raldetec.amplus.data.html.HTMLBaseField;
import es.raldetec.amplus.data.html.HTMLScreen;
import es.raldetec.amplus.data.html.HTMLTextField;
import es.raldetec.amplus.data.services.Credentials;
import es.raldetec.amplus.managers.EntityManager;
import es.raldetec.amplus.utils.AMPLogger;
import es.raldetec.amplus.webservice.objects.SoapException;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

public class PGLoginPlugin extends BasePlugin {

	@Override
	public PluginResult execute(String action, JSONArray args, String callback) {
		// INVALID_ACTION is what goes back for an unknown action, a wrong argument count, or any
		// exception caught below.
		PluginResult result = new PluginResult(PluginResult.Status.INVALID_ACTION);
		Log.d("Plugin",action);
		try {
			if (action.equals("checkLogin")){
				// With no arguments, checkLogin falls through to the default result; a
				// JSONException while parsing is only printed and also leaves the default.
				if (args.length() > 0){
					//Obtiene los campos de login
					try {
						String json = args.getString(0);
						HTMLScreen htmlScreen = getScreenFromJson(json);
						// Always a three-element array in the order user, password, client, with
						// "" for any field not found on the screen.
						String[] loginParams = getLoginParams(htmlScreen);
						String username,password,clientDefined;
						username=loginParams[0];
						password=loginParams[1];
						clientDefined=loginParams[2];

						//LOGIN:
						result = login(username,password,clientDefined);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (action.equals("LoadFields_") && args.length() == 1){
				String json = args.getString(0);
				HTMLScreen htmlScreen = getScreenFromJson(json);
				json = getJsonFromScreen(htmlScreen);
				// Line breaks become the two characters backslash and n, so the returned string
				// carries no raw newline.
				json = json.replace("\n", "\\n");
				result = new PluginResult(PluginResult.Status.OK, json);
			}
			else if (action.equals("OpenConfiguration")){
				openConfiguration();
				result = new PluginResult(PluginResult.Status.OK);
			}
		} catch (Exception e) {
			AMPLogger.warn(e.getLocalizedMessage());
			e.printStackTrace();
		}

		return result;
	}
	

	/**
	 * Only fields of type "text" are read and cast to HTMLTextField; user and client are
	 * lowercased ("ABC" becomes "abc") but the password is kept as typed, and a later field with
	 * the same id overwrites an earlier one.
	 */
	private String[] getLoginParams(HTMLScreen htmlScreen) {

		String username="";
		String password="";
		String clientDefined="";
		
		for (HTMLBaseField field : htmlScreen.getFields()){
			if (field.getType().equals("text")){
				HTMLTextField txField = (HTMLTextField) field;
				if (field.getId().equals("txUser")){
					username=txField.getData().toLowerCase();
				}else if (field.getId().equals("txPass")){
					password=txField.getData();
				}else if (field.getId().equals("txClient")){
					clientDefined=txField.getData().toLowerCase();
				}
			}
		}
		return new String[]{username, password,clientDefined};
	}
	@Override
	protected synchronized void exit(){

		showConfirmDialog(LanguageManager.getText("CloseApplicationTitle"), LanguageManager.getText("CloseApplicationMessage"));
		if (getConfirmResult() == 1){
			super.exit();
		}
	}

	/**
	 * Any empty field gives INVALID_ACTION with a message. A false login leaves INVALID_ACTION
	 * without a message, and an exception gives ERROR with the text from
	 * GlobalService.checkException.
	 */
	private PluginResult login(String username, String password, String clientDefined) {
		PluginResult result = new PluginResult(PluginResult.Status.INVALID_ACTION);

		if (!username.equals("") &&
				!password.equals("") && !clientDefined.equals("") ){
			showProgressDialog(LanguageManager.getText("AuthenticationTitle"), LanguageManager.getText("AuthenticationMessage"));
			try {
				if (doLogin(username, password, clientDefined)){
					dismissProgressDialog();
					Log.d("Login", "Usuario correcto");
					//Guarda las credenciales para utilizar el login en modo offline
					Global._Credentials = new Credentials(username, password, clientDefined);
					EntityManager em= Global.getEntityManager();
					Credentials lastLogin=em.getLogin();
					//Comprueba si el último login y cliente son los mismos
					//Si son diferentes borra datos de login anterior
					result = compareWithPreviousLoginAndClient(Global._Credentials, lastLogin);

					//Obtiene los datos de usuario
					getUser();
					//Trata de arrancar el hilo que manda la información del device al iniciar
					try{
						// A failure here is only traced, so it cannot turn a successful login into
						// an error result.
						if (!SendDeviceInfoThread.isEnabled()){
							SendDeviceInfoThread.start(Global._Context);
						}
					}catch(Exception e){
						AMPLogger.trace(e.getLocalizedMessage());
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				// Catches SoapException and IOException from doLogin and anything thrown by the
				// steps after it; SendDataException is already handled inside the comparison.
				String error = GlobalService.checkException(e); 
				Log.e("Login", error);
				result = new PluginResult(PluginResult.Status.ERROR, error);
			}
			// Closes the dialog after a failed or exceptional login; on success it was already
			// dismissed before the comparison.
			dismissProgressDialog();
		} else {
			result = new PluginResult(PluginResult.Status.INVALID_ACTION, "Hay campos vacíos");
		}
		return result;
	}
	
	/**
	 * Online, success means a non-null token from GlobalService; offline, it means the stored
	 * credentials match. Network errors propagate to login.
	 */
	private boolean doLogin(String username, String password, String clientDefined) throws SoapException, IOException {
		boolean result;
		//Hace login en linea
		Credentials credentials=new Credentials(username, password, clientDefined);
		if (NetworkState.isNetworkAvailable(ctx)){
			SecurityToken token = GlobalService.doLogin(credentials);
			if (token != null){
				// The token is kept only on success, so a failed attempt leaves the previous token
				// in place.
				Global._Token = token;
				result = true;
			} else {
				result = false;
			}
		} else {
			showShortMessage("No hay conexión. Login offline");
			//Hace login en modo fuera de linea
			result = doLoginOffline(username, password, clientDefined);
		}
		return result;
	}

	
	private boolean doLoginOffline(String username, String password, String clientDefined) {

		boolean result;
		//Comprueba los datos con los guardados en local
		EntityManager em= Global.getEntityManager();
		result=em.login(username, password, clientDefined);
		if (result){
			this.showShortMessage("Login offline");
			Log.d("Login", "Login offline.");
		}

		return result;
	}

	/**
	 * A change counts only when the stored value is non-empty and differs (&& binds tighter than
	 * ||). Example: stored user "" with client "c1" and new "a"/"c1" is no change and just saves
	 * the login; stored "a"/"c1" and new "b"/"c1" is a change.
	 */
	private PluginResult compareWithPreviousLoginAndClient(Credentials login, Credentials previousLogin){

		PluginResult result = new PluginResult(PluginResult.Status.OK);
		String usernew = login.getLogin();
		String clientnew = login.getClient();
		String userold = previousLogin.getLogin();
		String clientold = previousLogin.getClient();
		
		if (userold.length() > 0 && !userold.equals(usernew) || clientold.length() > 0 && !clientold.equals(clientnew)){
			// With pending data the user must confirm; declining returns INVALID_ACTION and the
			// old user's data is not wiped.
			if (Global.getDataPendingCount() > 0) {				
				Log.d("Envío de datos", "Hay datos pendientes de enviar");
				showConfirmDialog(LanguageManager.getText("PendingDataSendTilte"), LanguageManager.getText("PendingDataSendMessage"));
				if (getConfirmResult() == 1){
					Log.d("Cambio de usuario/cliente", "Envío de datos pendientes");
					showProgressDialog(LanguageManager.getText("Data"), LanguageManager.getText("PendingDataProgress"));
					try {
						// Pending data is sent with the previous credentials before the wipe; a
						// SendDataException skips changeUser and returns INVALID_ACTION with its
						// message.
						SynchroManager.syncSend(Global._Context, previousLogin);
						Log.d("Cambio de usuario/cliente", "Inserción de los nuevos datos de usuario/cliente");
						changeUser(login, clientold);
						result = new PluginResult(PluginResult.Status.OK);
						dismissProgressDialog();
					} catch (SendDataException e1) {
						result = new PluginResult(PluginResult.Status.INVALID_ACTION, e1.getMessage());
						dismissProgressDialog();
						AMPLogger.trace(e1.getLocalizedMessage());
						e1.printStackTrace();
					}
				} else {
					Log.d("Envío de datos", "Envío de datos cancelado");
					result = new PluginResult(PluginResult.Status.INVALID_ACTION);
				}
			} else {
				Log.d("Login", "Cambio de usuario/cliente");
				changeUser(login, clientold);
			}
		} else {
			// Same user and client: the login is saved again, so the stored password matches the
			// one just used for later offline logins.
			EntityManager em= Global.getEntityManager();
			em.saveLogin(usernew, login.getPassword(), login.getClient());
		}
		
		return result;
	}

	/**
	 * Drops the cached entities, cleans the database, deletes the old client's data, and only then
	 * saves the new login.
	 */
	private void changeUser(Credentials login, String clientold) {
		Global._Entities = null;
		//Borra todos los datos existentes en la bd
		Log.d("Cambio de usuario", "Borrado de los datos del último usuario/cliente");
		Global.cleanDatabase();
		//Borra los datos usados por el cliente
		Global.deleteClientData(clientold);
		
		EntityManager em= Global.getEntityManager();
		//Guarda el último usuario que se ha registrado
		em.saveLogin(login.getLogin(), login.getPassword(), login.getClient());
	}
	
	/**
	 * A failure is only logged, so Global._User keeps whatever value it had and the login still
	 * succeeds.
	 */
	private void getUser() {

		try {
			Global._User = GlobalService.getUser();
		} catch (Exception e){			
			//Ya devuelve el mensaje
			String error = GlobalService.checkException(e);
			Log.e("Información de usuario", error);
		}
	}
	
	private void openConfiguration(){
		// Copied to a final local so the anonymous Runnable can use it; execute returns OK right
		// after posting, without waiting for the screen to close.
		final PhonegapActivity ctx= this.ctx;
		Runnable runnable = new Runnable() {
            public void run() {
            	Intent itt = new Intent(ctx, ConfigActivity.class);
            	itt.putExtra("type", (short)0);
            	// Request code EXIT identifies the configuration screen in onActivityResult.
            	ctx.startActivityForResult(itt, RequestCodes.EXIT);
        		ctx.overridePendingTransition(R.anim.go_up, R.anim.go_up);
            }
        };
		this.ctx.runOnUiThread(runnable);	
	}	
}
