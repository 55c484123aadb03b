/*
 * Carries JavaScript calls from the web view, dispatched by action name, to handlers that move
 * form data between HTML screen models and the shared entity in Global._Entity and its child
 * entities. Screens arrive and leave as JSON. The data binding in Global._App maps each screen
 * control to entity fields of two kinds: SET fields carry edited values into the main or a child
 * entity, and GET fields fill controls with rows read through EntityManager. SaveData validates,
 * stamps rows with time and coordinates, moves blob files and inserts the main entity and its
 * children. GetDataEntity pages rows from the web service into the local store. Static fields hold
 * the location listeners and a session key/value table shared by every plugin instance.
 */
package es.raldetec.amplus.core.plugins;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.phonegap.DroidGap;
import com.phonegap.api.PluginResult;

import es.raldetec.amplus.communications.NetworkState;
import es.raldetec.amplus.core.globals.Global;
import es.raldetec.amplus.core.globals.GlobalService;
import es.raldetec.amplus.core.globals.LanguageManager;
import es.raldetec.amplus.core.globals.Path;
import es.raldetec.amplus.core.globals.SynchroManager;
import es.raldetec.amplus.core.globals.SystemVariables;
import es.raldetec.amplus.core.gps.GpsListener;
import es.raldetec.amplus.core.gps.NetworkListener;
import es.raldetec.amplus.core.threads.SendDeviceInfoThread;
import es.raldetec.amplus.data.Serializer.Serializer;
import es.raldetec.amplus.data.device.DataSerialized;
import es.raldetec.amplus.data.device.SecurityToken;
import es.raldetec.amplus.data.device.actionbinding.ActionControl;
import es.raldetec.amplus.data.device.actionbinding.ActionEvent;
import es.raldetec.amplus.data.device.actionbinding.ActionMethod;
import es.raldetec.amplus.data.device.actionbinding.ActionScreen;
import es.raldetec.amplus.data.device.databinding.DataBinding;
import es.raldetec.amplus.data.device.databinding.DataBindingControl;
import es.raldetec.amplus.data.device.databinding.DataBindingField;
import es.raldetec.amplus.data.device.databinding.DataBindingField.DataBindingFieldType;
import es.raldetec.amplus.data.device.databinding.DataBindingScreen;
import es.raldetec.amplus.data.device.entity.Entity;
import es.raldetec.amplus.data.device.entity.EntityColumn;
import es.raldetec.amplus.data.device.entity.EntityRow;
import es.raldetec.amplus.data.html.HTMLAction;
import es.raldetec.amplus.data.html.HTMLActionBinding;
import es.raldetec.amplus.data.html.HTMLBaseField;
import es.raldetec.amplus.data.html.HTMLCheckField;
import es.raldetec.amplus.data.html.HTMLComboField;
import es.raldetec.amplus.data.html.HTMLComboFieldItem;
import es.raldetec.amplus.data.html.HTMLFieldValidation;
import es.raldetec.amplus.data.html.HTMLImageField;
import es.raldetec.amplus.data.html.HTMLLabelField;
import es.raldetec.amplus.data.html.HTMLListField;
import es.raldetec.amplus.data.html.HTMLListFieldItem;
import es.raldetec.amplus.data.html.HTMLScreen;
import es.raldetec.amplus.data.html.HTMLTextAreaField;
import es.raldetec.amplus.data.html.HTMLTextField;
import es.raldetec.amplus.data.services.EntityVersion;
import es.raldetec.amplus.data.services.EntityWork;
import es.raldetec.amplus.data.services.FieldVersion;
import es.raldetec.amplus.data.services.FilterGroup;
import es.raldetec.amplus.data.services.RelationSchema;
import es.raldetec.amplus.managers.EntityManager;
import es.raldetec.amplus.managers.WebServiceManager;
import es.raldetec.amplus.sqliteprovider.SQLiteConnector;
import es.raldetec.amplus.utils.AMPLogger;
import es.raldetec.amplus.utils.DateTime;
import es.raldetec.amplus.utils.Files;
import es.raldetec.amplus.utils.Regex;
import es.raldetec.amplus.utils.Util;
import es.raldetec.amplus.webservice.objects.SoapException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;

public class PGGlobalPlugin extends BasePlugin {
	
	/**
	 * Shared location listeners. startLocation creates each one only while it is null, and
	 * stopLocation stops it and sets it back to null, so the next start builds a fresh listener.
	 */
	static NetworkListener mNetworkListener = null;
	static GpsListener mGpsListener = null;
	
	@Override
	public synchronized PluginResult execute(String action, JSONArray args, String callbackId) {
		PluginResult result = new PluginResult(PluginResult.Status.INVALID_ACTION);
		
		Log.d("Plugin", action);
				
		try
		{
			if(action.equals("GoTo"))
			{
				if(args.length() > 0)
				{
					String url = args.getString(0);
					// goTo checks that the file exists before loading the page.
					result = goTo(url);
				}
				else
				{
					result = new PluginResult(PluginResult.Status.INVALID_ACTION);
				}
			}
			else if(action.equals("GoBack"))
			{
				webView.goBack();
				result = new PluginResult(PluginResult.Status.OK);
			}
			else if(action.equals("GoToAppList"))
			{
				// Leaving for the app list drops the session values and the temporary directory
				// before the page loads.
				mSession = null;
				
				Global.deleteTemporaryDir();
				
				String url = Global.getAppListUrl();
				result = goTo(url);
			}
			else if(action.equals("PageLoaded"))
			{
				webViewIn();
				
				result = new PluginResult(PluginResult.Status.OK);
			}
			else if(action.equals("SetData_"))
			{
				if(args.length() > 0)
				{
					String json = args.getString(0);

					// SetData_ writes nothing unless every field passes validateField, and the
					// result then stays INVALID_ACTION.
					HTMLScreen screen = getScreenFromJson(json);
					boolean isValid = validateScreenFields(screen);
					
					if(isValid)
					{
						ArrayList<HTMLBaseField> mainFields = new ArrayList<HTMLBaseField>();
						ArrayList<HTMLBaseField> childrenFields = new ArrayList<HTMLBaseField>();						
						// Main fields are written by setData before setChildrenData runs, because
						// setChildrenData copies relation ids from row 0 of the main entity, which
						// setData builds.
						separateMainAndChildrenFields(screen, mainFields, childrenFields);
						
						screen.setFields(mainFields);
						result = setData(screen);
						setChildrenData(screen.getId(), childrenFields);
					}
				}
			}
			else if(action.equals("SaveData"))
			{
				// validateFields checks the required columns against row 0 of the main entity that
				// earlier SetData_ calls filled.
				boolean isValid = validateFields();
				
				if(isValid)
				{
					showProgressDialog("Guardando datos", "");
					
					String strReadyToSend = args.getString(1);
					// Only the exact text "true" at index 1 marks the data ready to send. Any
					// other value, including null, gives false.
					boolean readyToSend = strReadyToSend != null && strReadyToSend.equals("true") ? true : false;
					
					EntityManager dbMgr = Global.getEntityManager();
				
					// insertHiddenFields may block for up to about five seconds while it waits for
					// a location fix.
					insertHiddenFields(Global._Entity);
					
					// MoveFile places picked images in the temporary directory. Moving the blob
					// files out first keeps them from being deleted along with that directory on
					// the next line.
					moveBlobs();
					Global.deleteTemporaryDir();
					
					dbMgr.insertEntity(Global._Entity, SQLiteConnector.ActionOperation.INSERT, readyToSend);
					
					if(Global._EntityWork != null)
					{
						// Each child entity gets the same hidden columns and the same readyToSend
						// flag as the main entity.
						for(EntityWork child : Global._EntityWork.getChildrens()) 
						{
							insertHiddenFields(child.getEntity());
							dbMgr.insertEntity(child.getEntity(), SQLiteConnector.ActionOperation.INSERT, readyToSend);								
						}
					}
					
					// If any step above throws, this line is skipped and the outer catch dismisses
					// the dialog instead.
					dismissProgressDialog();
					
					result = new PluginResult(PluginResult.Status.OK);
				}
				else
				{
					result = new PluginResult(PluginResult.Status.INVALID_ACTION);
				}
			}
			else if(action.equals("SelectionChange"))
			{
				if(args.length() == 1)
				{
					String json = args.getString(0);
					HTMLScreen screen = getScreenFromJson(json);
					// Only the first field of the incoming screen is used. The screen is then
					// cleared and refilled with the dependent field, if one is found.
					if(screen.getFields().size() > 0)
					{
						HTMLBaseField htmlField = screen.getFields().get(0);
						screen.getFields().clear();
						
						if(htmlField.getType().equals("combo"))
						{
							HTMLBaseField childField = getChildField(screen.getId(), htmlField);
							if(childField != null)
							{
								HTMLComboField comboField = (HTMLComboField)childField;
								
								// The combo is checked for items first, so getSelectedItem is
								// never called on an empty combo.
								if(comboField.getItems().size() > 0)
								{
									comboField.getSelectedItem().setSelected(false);
								}
								
								screen.getFields().add(childField);	
								
								setFieldsProperties(screen);
							}
						}
					}
					
					// With no dependent field, the returned screen has an empty field list.
					json = getJsonFromScreen(screen);
					result = new PluginResult(PluginResult.Status.OK, json);
				}
			}
			else if(action.equals("LoadFields_"))
			{
				if(args.length() == 1)
				{
					String json = args.getString(0);
					HTMLScreen screen = getScreenFromJson(json);
					loadFields(screen);
					json = getJsonFromScreen(screen);
					// Newlines become spaces and each backslash is doubled in the returned JSON,
					// so "a\nb" comes back as "a b".
					json = json.replace("\n", " ").replace("\\", "\\\\");
					result = new PluginResult(PluginResult.Status.OK, json);
				}
			}
			else if(action.equals("GetPendingData"))
			{
				// Returns the integer count from Global.getDataPendingCount.
				result = getPendingData();
			}
			else if(action.equals("StartLocation"))
			{
				startLocation();
				result = new PluginResult(PluginResult.Status.OK);
			}			
			else if(action.equals("StopLocation"))
			{
				stopLocation();
				result = new PluginResult(PluginResult.Status.OK);
			}
			else if(action.equals("GetActionBinding"))
			{
				if(args.length() == 1)
				{
					String screenName = args.getString(0);
					// A screen with no matching binding still yields an empty action list, not an
					// error.
					HTMLActionBinding actionBinding = getActionBinding(screenName);
					String json = getJsonFromActionBinding(actionBinding);
					result = new PluginResult(PluginResult.Status.OK, json);
				}
			}
			else if(action.equals("LoadEntity"))
			{
				// The boolean that loadMainEntity returns is ignored here, so the result is OK
				// even when no $PK was found.
				loadMainEntity();
				result = new PluginResult(PluginResult.Status.OK);
			}
			else if(action.equals("Exit"))
			{
				exit();
				result = new PluginResult(PluginResult.Status.OK);
			}
			else if(action.equals("CleanData"))
			{
				// Clears the serialized data of the main entity and of every child, together with
				// the session table.
				Global._Entity.setXmlDataSerialized(null);
				cleanChildrenData();
				mSession = null;
				result = new PluginResult(PluginResult.Status.OK);
			}
			else if(action.equals("OpenPDF"))
			{
				if(args.length() > 0)
				{
					String fileName = args.getString(0);
					if(fileName.length() > 0)
					{
						// The file name is appended to the data directory under "core/", so
						// "manual.pdf" opens <dataDir>core/manual.pdf. An empty name leaves
						// INVALID_ACTION.
						String filePath = Path.getDataDir()
						.concat("core/")
						.concat(fileName);
						
						Util.showPDF(ctx, filePath);
						result = new PluginResult(PluginResult.Status.OK);
					}	
				}
			}
			else if(action.equals("SetSessionValue"))
			{
				if(args.length() == 2)
				{
					String key = args.getString(0);
					String value = args.getString(1);
					
					// The session table is created lazily on the first set. Each clear sets it
					// back to null.
					if(mSession == null)
					{
						mSession = new Hashtable<String, String>();
					}
					
					mSession.put(key, value);
					
					result = new PluginResult(PluginResult.Status.OK);
				}
			}
			else if(action.equals("GetSessionValue"))
			{
				if(args.length() == 1)
				{
					String key = args.getString(0);
					if(mSession != null)
					{
						// A missing key or a missing table leaves INVALID_ACTION, which the caller
						// sees as a failure.
						String value = mSession.get(key);
						if(value != null)
						{
							result = new PluginResult(PluginResult.Status.OK, value);
						}
					}
				}
			}
			else if(action.equals("GetDataEntity"))
			{	
				// Arguments are entity name, filter JSON and delete flag, plus an optional screen
				// JSON. With fewer than three, INVALID_ACTION is returned.
				if(args.length() < 3)
				{
					return result;
				}

				String entityName = args.optString(0);
				String jsonFilter = args.optString(1);
				String strDelete = args.optString(2);
				// Through optString, a JSON null at index 3 reads as the text "null", which
				// selects the raw-data branch further down.
				String jsonScreen = args.optString(3);
				
				boolean delete = "true".equals(strDelete) ? true : false;
				
				Serializer ser = new Serializer();
				ser.fromJSON(jsonFilter);
				
				FilterGroup filterGroup = new FilterGroup();
				filterGroup.deserialize(ser.getPropertyList());
				
				EntityVersion entity = null;
				
				// Resolution order: the main entity (cloned), then a master from the schema
				// (cloned by getMasterByName), then a child entity. The child is the live
				// instance, so fetched rows replace its data in place.
				if(entityName.equals(Global._Entity.getName()))
				{
					entity = Global._Entity.clone();
				}
				else
				{
					entity = getMasterByName(entityName);
					if(entity == null)
					{
						entity = getChildEntityByName(entityName);
					}				
				}
				
				boolean error = false;
				
				try
				{	
					// Any failure, including having no network, returns ERROR with a localized
					// message and skips the screen handling below.
					getDataEntity(entity, filterGroup, delete);
				}
				catch(Exception e)
				{
					result = new PluginResult(PluginResult.Status.ERROR, LanguageManager.getText("GetDataEntityError"));
					error = true;
					AMPLogger.warn(e.getLocalizedMessage());
				}
				
				if(error)
				{
					return result;
				}
				
				if(!jsonScreen.equals("null"))
				{
					HTMLScreen screen = getScreenFromJson(jsonScreen);
					if(screen.getFields().size() > 0)
					{
						// Only a list screen is refreshed. Its items are cleared first so
						// loadFields appends the freshly stored rows rather than adding to the old
						// ones. Other screens are echoed back unchanged.
						if(screen.getFields().get(0).getType().equals("list"))
						{
							((HTMLListField)screen.getFields().get(0)).getItems().clear();
						
							loadFields(screen);
							jsonScreen = getJsonFromScreen(screen);
						}
						
					}
					
					result = new PluginResult(PluginResult.Status.OK, jsonScreen);
				}
				else
				{
					// "{}" is returned when the fetched entity holds no rows.
					String json = "{}";
					DataSerialized data = entity.getXmlDataSerialized();
					if(data != null && data.getEntity() != null && data.getEntity().getRows().size() > 0)
					{					
						Serializer ser2 = new Serializer();
						data.serialize(ser2, true);
						json = ser2.toJSON();
					}
					
					result = new PluginResult(PluginResult.Status.OK, json);
				}				
			}
			else if(action.equals("MoveFile"))
			{
				if(args.length() == 1)
				{
					String imageUri = args.getString(0);
					// Content URIs are resolved to a file path through MediaStore. The file is
					// then moved into the temporary directory, and the new path is returned, or ""
					// if the move failed.
					String filePath = getPathFromURIString(imageUri);
					String newFilePath = moveImageTo(filePath, Path.getTemporaryDir());
					result = new PluginResult(PluginResult.Status.OK, newFilePath);
				}
			}
		}
		catch(Exception e)
		{
			dismissProgressDialog();
			AMPLogger.warn(e.getLocalizedMessage());
			e.printStackTrace();
		}
		
		return result;
	}
	
	private PluginResult goTo(String url)
	{
		String filePath = url.replace("file://", "");
		
		PluginResult result;
		
		if(Files.exists(filePath))
		{
			Util.hideSoftInputFromWindow(ctx, webView);
			// The keyboard is hidden, the view animated out and bound cleared before the new page
			// starts loading.
			webViewOut();
			((DroidGap)ctx).bound = false;

			ctx.loadUrl(url);
			webView.clearCache(true);

			// Returning to the login page resets the globals and stops the synchronisation and
			// device-info threads.
			if(url.equals(Global.getLoginUrl()))
			{
				Global.initGlobals();
				
				SynchroManager.stop();
				SendDeviceInfoThread.stop();
			}
			
			result = new PluginResult(PluginResult.Status.OK);
		}
		else
		{
			result = new PluginResult(PluginResult.Status.INVALID_ACTION, LanguageManager.getText("ScreenNotFound"));
		}
		return result;
	}
	
	/**
	 * Returns the binding fields of the named control on the first screen with that name. The
	 * search stops at that screen even when the control is absent, and an empty list is returned
	 * when nothing matches.
	 */
	private ArrayList<DataBindingField> getFields (DataBinding data, String screenName, String controlName)
	{
		ArrayList<DataBindingField> fields = new ArrayList<DataBindingField>();
		for(DataBindingScreen screen : data.getScreens())
		{
			if(screen.getName().equals(screenName))
			{
				for(DataBindingControl control : screen.getControls())
				{
					if(control.getName().equals(controlName))
					{
						fields = control.getFields();
						break;											
					}
				}
				break;
			}
		}
		return fields;
	}
	
	/**
	 * Returns the first schema relation whose destination is the given entity, or null.
	 */
	private RelationSchema getRelationByDestinationTable(String name)
	{
		for(RelationSchema r : Global._App.getSchemaVersion().getDefinitionSchema().getRelations())
		{
			if(r.getDestinationEntity().equals(name))
			{
				return r;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first relation whose source is the given entity, skipping any relation that
	 * points to the main entity, or null.
	 */
	private RelationSchema getRelationBySourceTable(String name)
	{
		for(RelationSchema r : Global._App.getSchemaVersion().getDefinitionSchema().getRelations())
		{
			if(r.getSourceEntity().equals(name) && !r.getDestinationEntity().equals(Global._Entity.getName()))
			{
				return r;
			}
		}
		return null;
	}
	
	/**
	 * Gives the distinct entity names in first-seen order, with the main entity moved to the end
	 * and always appended. For example, fields on [Main, A, Main, B] give [A, B, Main], and no
	 * fields give [Main].
	 */
	private ArrayList<String> getFieldEntityNames(ArrayList<DataBindingField> fields)
	{
		ArrayList<String> entityNames = new ArrayList<String>();
		for(DataBindingField field : fields)
		{
			if(!entityNames.contains(field.getEntityName()))
			{
				entityNames.add(field.getEntityName());
			}
		}
		if(entityNames.size() > 0)
		{
			//Eliminamos la tabla principal
			entityNames.remove(Global._Entity.getName());			
		}
		//Añadimos la tabla principal al final
		entityNames.add(Global._Entity.getName());
		return entityNames;
	}
	
	/**
	 * Gives distinct entity names only from fields of the given type. An entity is added at its
	 * first field of that type, even if earlier fields of that entity had another type.
	 */
	private ArrayList<String> getFieldEntityNamesByType(ArrayList<DataBindingField> fields, DataBindingFieldType type)
	{
		ArrayList<String> entityNames = new ArrayList<String>();
		
		
		for(DataBindingField field : fields)
		{
			if(!entityNames.contains(field.getEntityName()))
			{
				if(field.getType() == type)
				{
					entityNames.add(field.getEntityName());
				}				
			}
		}		
		return entityNames;
	}
	
	/**
	 * Returns a clone of the named master rather than the schema's own instance, or null when no
	 * master has that name.
	 */
	private EntityVersion getMasterByName(String entityName)
	{
		ArrayList<EntityVersion> masters = Global._App.getSchemaVersion().getDefinitionSchema().getMasters();
		for(EntityVersion master : masters)
		{
			if(master.getName().equals(entityName))
			{
				return master.clone();
			}
		}
		return null;
	}
	
	private DataBindingScreen getScreenByName(DataBinding data, String screenName)
	{
		for(DataBindingScreen screen : data.getScreens())
		{
			if(screen.getName().equals(screenName))
			{
				return screen;
			}
		}		
		return null;
	}
	
	private DataBindingControl getControlByName(DataBindingScreen screen, String controlName)
	{
		for(DataBindingControl control : screen.getControls())
		{
			if(control.getName().equals(controlName))
			{
				return control;
			}
		}		
		return null;
	}
	
	private void insertHiddenFields(EntityVersion entity)
	{	
		// When there is no fix, both coordinates stay 0.0.
		Location loc = getBestLocation();
		
		double latitude = 0.0;
		double longitude = 0.0;
		if(loc != null)
		{
			latitude = loc.getLatitude();
			longitude = loc.getLongitude();	
			Log.d("Posición", String.format("Coordenadas capturadas. Latitud: %s;Longitud: %s", latitude, longitude));
		}
		
		if(entity.getXmlDataSerialized() != null && entity.getXmlDataSerialized().getEntity() != null && entity.getXmlDataSerialized().getEntity().getRows() != null)
		{
			for(EntityRow row : entity.getXmlDataSerialized().getEntity().getRows())
			{
				// Every row gets the three hidden columns. X holds the longitude and Y the
				// latitude.
				row.addColumn(new EntityColumn("$HDN_DateTime", DateTime.getNETDateTime()));
				row.addColumn(new EntityColumn("$HDN_XCoord", longitude));
				row.addColumn(new EntityColumn("$HDN_YCoord", latitude));					
			}
		}
	}
	
	/**
	 * Fills each HTML field from its bindings. Fields holding a system variable are only
	 * substituted. For every other field, each bound entity is handled in order: the main entity,
	 * then child entities, then masters, optionally filtered by a relation to the main row.
	 * Validation properties are applied at the end.
	 */
	private void loadFields(HTMLScreen screen)
	{
		DataBinding data = Global._App.getDataBinding();
		
		EntityRow relationRow = null;
		Hashtable<String, String> relationField = null;
		ArrayList<RelationData> relations = null;
		
		for(HTMLBaseField htmlField : screen.getFields())
		{
			if(checkSystemVariable(htmlField))
			{
				continue;
			}
			
			ArrayList<DataBindingField> bindingFields = getFields(data, screen.getId(), htmlField.getId());
			ArrayList<String> entityNames = getFieldEntityNames(bindingFields);
			// type is set once per field and keeps the type of the last matching binding. The main
			// entity, which is always appended, may match no field; fieldNames is then empty and
			// type carries over from the previous entity.
			DataBindingFieldType type = DataBindingFieldType.SET;
			for(String entityName : entityNames)
			{
				if(entityName != null)
				{
					ArrayList<String> fieldNames = new ArrayList<String>();
					for(DataBindingField field : bindingFields)
					{
						if(field.getEntityName().equals(entityName))
						{
							type = field.getType();
							fieldNames.add(field.getName());
						}
					}

					ArrayList<String> children = getChildrenEntityNames();
					
					if(entityName.equals(Global._Entity.getName())) 
					{
						// SET copies the entity's stored values into the control. GET reads rows
						// from a clone, so the main entity's own data is not replaced.
						removeDuplicatedFieldNames(fieldNames);
						
						if(type == DataBindingFieldType.SET)
						{
							setHTMLfieldValuesSet(Global._Entity, htmlField, fieldNames);
						}
						else
						{
							setHTMLfieldValuesGet(Global._Entity.clone(), htmlField, fieldNames);
						}
					}
					else if(children.contains(entityName))
					{
						removeDuplicatedFieldNames(fieldNames);
						// A child is read from memory. The GET path clones it, so loading does not
						// touch its rows.
						EntityVersion child = getChildEntityByName(entityName);
						if(child != null)
						{
							if(type == DataBindingFieldType.SET)
							{
								setHTMLfieldValuesSet(child, htmlField, fieldNames);
							}
							else
							{
								setHTMLfieldValuesGet(child.clone(), htmlField, fieldNames);
							}							
						}
					}			
					else
					{
						EntityVersion entity = getMasterByName(entityName);
						RelationSchema relation = getRelationByDestinationTable(entityName);				
						if(relation != null)
						{
							String destField = relation.getDestinationField();
							// The relation filter value comes from row 0 of the main entity. For
							// example, destination field "Code" filters the master rows by the
							// main row's Code value.
							String fieldValue = getParentValue(destField);
							if(fieldValue.length() > 0)
							{
								setHTMLfieldValuesGet(entity, htmlField, fieldNames, relation, fieldValue);
							}
							else
							{
								if(relations == null)
								{
									relations = new ArrayList<RelationData>();
								}
								RelationData rel = new RelationData();
								rel.fieldNames = fieldNames;
								rel.entityName = entityName;
								rel.htmlField = htmlField;
								relations.add(rel);
							}
						}
						else
						{
							// A master with no incoming relation is filled without a filter.
							setHTMLfieldValuesGet(entity, htmlField, fieldNames);
							RelationSchema relation2 = getRelationBySourceTable(entityName);
							if(relation2 != null && relationRow == null)
							{
								relationRow = new EntityRow(entityName, new ArrayList<EntityColumn>(), 0);
								String value = getFieldValue(htmlField);
								if(relationField == null)
								{
									relationField = new Hashtable<String, String>();
								}
								relationRow.addColumn(new EntityColumn(relation2.getSourceField(), value));
							}
						}
					}
				}
			}
		}
		
		setFieldsProperties(screen);
	}
	
	private void setHTMLfieldValuesSet(EntityVersion entity, HTMLBaseField htmlField, ArrayList<String> names)
	{
		// Combos are deselected first, so only the stored value ends up selected.
		if(htmlField.getType().equals("combo"))
		{
			deselectFields((HTMLComboField)htmlField);
		}
		
		if(entity.getXmlDataSerialized() != null)
		{			
			Entity data = entity.getXmlDataSerialized().getEntity();
			if(data != null)
			{
				// Every row and column is scanned. For text-like controls, a later row overwrites
				// an earlier one, and each column matches at most one name because of the break
				// below.
				for(EntityRow eRow : data.getRows())
				{
					for(EntityColumn eColumn : eRow.getColumns())
					{		
						for(String name : names)
						{				
							if(eColumn.getName().equals(name))
							{
								String value;
								
								// The type is looked up in the main entity's columns even when a
								// child entity is passed. A DATETIME goes from "dd/MM/yyyy
								// HH:mm:ss" to the locale mask, and a DECIMAL "3.50" becomes
								// "3,50" when the locale separator is ",".
								if(getFieldType(eColumn.getName()).equals("DATETIME"))
								{
									value = DateTime.convertDateTime(eColumn.getValue(), "dd/MM/yyyy HH:mm:ss", LanguageManager.getDateTimeMask());
								}
								else if(getFieldType(eColumn.getName()).equals("DECIMAL"))
								{
									value = eColumn.getValue().replace(".", LanguageManager.getDecimalSeparator());
								}
								else
								{
									value = eColumn.getValue();
								}
								
								if(htmlField.getType().equals("text"))
								{
									HTMLTextField textField = (HTMLTextField)htmlField;
									textField.setData(value);
								}
								else if(htmlField.getType().equals("textarea"))
								{
									HTMLTextAreaField textField = (HTMLTextAreaField)htmlField;
									textField.setData(value);			
								}
								else if(htmlField.getType().equals("label"))
								{
									HTMLLabelField labelField = (HTMLLabelField)htmlField;
									labelField.setData(value);
								}
								else if(htmlField.getType().equals("check"))
								{
									HTMLCheckField textField = (HTMLCheckField)htmlField;
									textField.setData(Boolean.parseBoolean(value));
								}
								else if(htmlField.getType().equals("combo"))
								{
									HTMLComboField comboField = (HTMLComboField)htmlField;
									for(HTMLComboFieldItem item : comboField.getItems())
									{
										if(item.getValue().equals(value))
										{
											item.setSelected(true);
											break;
										}
									}
								}
								else if(htmlField.getType().equals("list"))
								{
									HTMLListField listField = (HTMLListField)htmlField;
									for(HTMLListFieldItem item : listField.getItems())
									{
										// A list item matches when its first field value equals
										// the stored value.
										if(item.getFieldValue(0).equals(value))
										{
											item.setSelected(true);
											break;
										}
									}
								}
								else if(htmlField.getType().equals("image"))
								{
									HTMLImageField imageField = (HTMLImageField)htmlField;
									imageField.setData(value);
								}
								break;								
							}
						}
					}
				}
			}				
		}
	}
	
	private void setHTMLfieldValuesGet(EntityVersion entity, HTMLBaseField htmlField, ArrayList<String> names)
	{		
		// Convenience overload with no relation and an empty filter value.
		setHTMLfieldValuesGet(entity, htmlField, names, null, "");		
	}
	
	private void setHTMLfieldValuesGet(EntityVersion entity, HTMLBaseField htmlField, ArrayList<String> names, RelationSchema relation, String fieldValue)
	{		
		if(entity != null)
		{			
			// Entities that are not children are first queried from the store, filtered by the
			// relation and fieldValue. Children use the rows already in memory. When there are two
			// or more names, the second is the sort column, so names [Id, Name] sort by Name.
			if(!checkChildEntity(entity.getName()))
			{
				String orderByField = null;
				if(names.size() > 1)
				{
					orderByField = names.get(1);
				}
				
				EntityManager dbMgr = Global.getEntityManager();
				dbMgr.getDataToShow(entity, relation, fieldValue, true, orderByField);
			}
			
			// namesFound is declared outside the row loop, so it keeps growing across rows, while
			// values restarts for each row.
			ArrayList<String> namesFound = null;
			
			if(entity.getXmlDataSerialized() != null)
			{
				Entity data = entity.getXmlDataSerialized().getEntity();
				if(data != null)
				{
					for(EntityRow eRow : data.getRows())
					{
						// For each row, values are gathered in the order of names, converted the
						// same way as in the SET path.
						ArrayList<String> values = new ArrayList<String>();
						for(String name : names)
						{
							for(EntityColumn eColumn : eRow.getColumns())
							{			
								if(eColumn.getName().equals(name))
								{
									String value;
									
									if(getFieldType(eColumn.getName()).equals("DATETIME"))
									{
										value = DateTime.convertDateTime(eColumn.getValue(), "dd/MM/yyyy HH:mm:ss", LanguageManager.getDateTimeMask());
									}
									else if(getFieldType(eColumn.getName()).equals("DECIMAL"))
									{
										value = eColumn.getValue().replace(".", LanguageManager.getDecimalSeparator());
									}
									else
									{
										value = eColumn.getValue();
									}
									
									if(namesFound == null)
									{
										namesFound = new ArrayList<String>();
									}
									namesFound.add(name);
									values.add(value);
									break;
								}
							}
						}
													
						if(namesFound != null && namesFound.size() > 0)
						{
							if(values != null && values.size() > 0)
							{
								// Single-value controls take the first value. Each row overwrites
								// the previous one, so the last row wins.
								if(htmlField.getType().equals("text"))
								{
									HTMLTextField textField = (HTMLTextField)htmlField;
									String value = "";
									try
									{
										value = values.get(0);
									}
									catch(IndexOutOfBoundsException e) { }
									textField.setData(value);			
								}
								else if(htmlField.getType().equals("textarea"))
								{
									HTMLTextAreaField textField = (HTMLTextAreaField)htmlField;
									String value = "";
									try
									{
										value = values.get(0);
									}
									catch(IndexOutOfBoundsException e) { }
									textField.setData(value);	
								}
								else if(htmlField.getType().equals("label"))
								{
									HTMLLabelField textField = (HTMLLabelField)htmlField;
									String value = "";
									try
									{
										value = values.get(0);
									}
									catch(IndexOutOfBoundsException e) { }
									textField.setData(value);	
								}
								else if(htmlField.getType().equals("check"))
								{
									HTMLCheckField textField = (HTMLCheckField)htmlField;
									boolean value = false;
									try
									{
										value = Boolean.parseBoolean(values.get(0));
									}
									catch(IndexOutOfBoundsException e) { }									
									textField.setData(value);	
								}
								else if(htmlField.getType().equals("combo"))
								{
									HTMLComboField comboField = (HTMLComboField)htmlField;
									String value = "";
									String label = "";
									try
									{
										// The first name gives the item value and the second its
										// label. A row (7, "North") becomes label "North", value
										// "7". With one name, the second get throws and the label
										// stays "".
										value = values.get(0);
										label = values.get(1);
									}
									catch(IndexOutOfBoundsException e) { }
									comboField.addItem(new HTMLComboFieldItem(label, value, false));									
								}
								else if(htmlField.getType().equals("list"))
								{
									HTMLListField listField = (HTMLListField)htmlField;
									HTMLListFieldItem item = new HTMLListFieldItem();
									// List items pair keys and values by position, up to the
									// shorter of the two lists.
									for(int i = 0; i < namesFound.size() && i < values.size(); i++)
									{
										item.putField(namesFound.get(i), values.get(i));						
									}
									listField.addItem(item);				
								}
								else if(htmlField.getType().equals("image"))
								{
									HTMLImageField imageField = (HTMLImageField)htmlField;
									String value = "";
									try
									{
										value = values.get(0);
									}
									catch(IndexOutOfBoundsException e) { }
									imageField.setData(value);	
								}
							}
						}
					}
				}				
			}					
		}
	}
	
	private void deselectFields(HTMLComboField htmlField)
	{
		for(HTMLComboFieldItem item : htmlField.getItems())
		{
			item.setSelected(false);
		}
	}
	
	/**
	 * Builds a new field of the same type as htmlField for the control that depends on it. The
	 * source value is taken from htmlField. The entity comes from the control's first GET binding,
	 * and the relation leaving that entity gives the destination master. The new field is filled
	 * with destination rows whose relation field equals the source value. Returns null when no
	 * control binds GET fields to that destination.
	 */
	private HTMLBaseField getChildField(String screenName, HTMLBaseField htmlField)
	{
		HTMLBaseField childField = null;
		String value = "";
		if(htmlField.getType().equals("text"))
		{
			HTMLTextField textField = (HTMLTextField)htmlField;
			value = textField.getData();			
		}
		else if(htmlField.getType().equals("textarea"))
		{
			HTMLTextAreaField textField = (HTMLTextAreaField)htmlField;
			value = textField.getData();			
		}
		else if(htmlField.getType().equals("label"))
		{
			HTMLLabelField textField = (HTMLLabelField)htmlField;
			value = textField.getData();
		}
		else if(htmlField.getType().equals("check"))
		{
			HTMLCheckField textField = (HTMLCheckField)htmlField;	
			value = String.valueOf(textField.getData());
		}
		else if(htmlField.getType().equals("combo"))
		{
			HTMLComboField comboField = (HTMLComboField)htmlField;
			if(comboField.getItems().size() > 0)
			{
				value = comboField.getSelectedItem().getValue();					
			}
		}
		else if(htmlField.getType().equals("list"))
		{
			HTMLListField listField = (HTMLListField)htmlField;
			if(listField.getItems().size() > 0)
			{
				value = listField.getSelectedItem().getFieldValue(0);
			}
		}
		else if(htmlField.getType().equals("image"))
		{
			HTMLImageField imageField = (HTMLImageField)htmlField;
			value = imageField.getData();
		}
		
		DataBinding dataBinding = Global._App.getDataBinding();
		
		DataBindingScreen screen = getScreenByName(dataBinding, screenName); 
		if(screen != null)
		{
			DataBindingControl control = getControlByName(screen, htmlField.getId());
			if(control != null)
			{
				String entityName = null;
				for(DataBindingField dataField : control.getFields())
				{
					// Only the first GET binding of the control decides the source entity.
					if(dataField.getType() == DataBindingFieldType.GET)
					{
						entityName = dataField.getEntityName();
						break;
					}
				}
			
				if(entityName != null)
				{
					RelationSchema relation = getRelationBySourceTable(entityName);
					if(relation != null)
					{
						ArrayList<String> names = new ArrayList<String>();
						
						// GET field names come from every control on the screen bound to the
						// destination entity. The new field takes the id of the first such
						// control.
						for(DataBindingControl dataControl : screen.getControls())
						{
							for(DataBindingField dataField : dataControl.getFields())
							{
								if(dataField.getType() == DataBindingFieldType.GET)
								{
									if(dataField.getEntityName().equals(relation.getDestinationEntity()))
									{
										names.add(dataField.getName());
										if(childField == null)
										{
											if(htmlField.getType().equals("text"))
											{
												childField = new HTMLTextField();
											}
											else if(htmlField.getType().equals("textarea"))
											{
												childField = new HTMLTextAreaField();
											}
											else if(htmlField.getType().equals("label"))
											{
												childField = new HTMLLabelField();
											}
											else if(htmlField.getType().equals("check"))
											{
												childField = new HTMLCheckField();
											}	
											else if(htmlField.getType().equals("combo"))
											{
												childField = new HTMLComboField();
											}
											else if(htmlField.getType().equals("list"))
											{
												childField = new HTMLListField();
											}
											else if(htmlField.getType().equals("image"))
											{
												childField = new HTMLImageField();
											}
											childField.setId(dataControl.getName());										
										}			
									}						
								}
							}
						}

						EntityVersion entity = getMasterByName(relation.getDestinationEntity());
						setHTMLfieldValuesGet(entity, childField, names, relation, value);
					}
				}
			}			
		}	
		
		return childField;
	}
	
	/**
	 * Writes the SET-bound values of the given fields into one row of the main entity, creating
	 * the serialized data and entity when absent. Returns OK only when Global._Entity exists.
	 */
	private PluginResult setData(HTMLScreen screen)
	{
		PluginResult result = new PluginResult(PluginResult.Status.INVALID_ACTION);
		
		DataBinding dataBinding = Global._App.getDataBinding();		
		DataBindingScreen dataScreen = getScreenByName(dataBinding, screen.getId());
		
		if(Global._Entity != null)
		{		
			DataSerialized data = Global._Entity.getXmlDataSerialized();
			Entity entity;
			if(data == null)
			{
				data = new DataSerialized();
				entity = new Entity(Global._Entity.getName());
				data.setEntity(entity);
			}
			else
			{
				entity = Global._Entity.getXmlDataSerialized().getEntity();
				if(entity == null)
				{
					entity = new Entity(Global._Entity.getName());
					data.setEntity(entity);
				}
			}
			
			// The row-state list is read here and written back at the end. A new row appends
			// "Added" to it.
			ArrayList<String> xmlRowState = Global._Entity.getXmlRowState();		
			
			if(dataScreen != null)
			{
				for(HTMLBaseField htmlField : screen.getFields())
				{
					DataBindingControl control = getControlByName(dataScreen, htmlField.getId());
					if(control != null)
					{
						if(control.getName().equals(htmlField.getId()))
						{
							for(DataBindingField field : control.getFields())
							{
								if(field.getType() == DataBindingFieldType.SET)
								{
									// The working entity is renamed to each binding's entity, and
									// that name is copied to Global._Entity at the end.
									entity.setName(field.getEntityName());
									
									EntityRow row;
									if(entity.getRows().size() > 0)
									{
										// Row 0 is reused when present, so repeated calls update
										// one row rather than adding rows.
										row = entity.getRows().get(0);
									}
									else
									{
										row = new EntityRow();
									}								
									row.setTableName(field.getEntityName());
									
									for(FieldVersion cusColumn : Global._Entity.getColumns())
									{
										// A binding whose name is "$PK" matches the first column
										// iterated. Other bindings must match a main-entity column
										// by name.
										if(cusColumn.getName().equals(field.getName()) || field.getName().equals("$PK"))
										{
											EntityColumn column = new EntityColumn();
											column.setName(field.getName());
											
											String value = "";
											
											if(htmlField.getType().equals("text"))
											{
												value = ((HTMLTextField)htmlField).getData();
											}
											else if(htmlField.getType().equals("textarea"))
											{
												value = ((HTMLTextAreaField)htmlField).getData();
											}
											else if(htmlField.getType().equals("label"))
											{
												value = ((HTMLLabelField)htmlField).getData();
											}
											else if(htmlField.getType().equals("check"))
											{
												value = String.valueOf(((HTMLCheckField)htmlField).getData());
											}
											else if(htmlField.getType().equals("combo"))
											{
												HTMLComboFieldItem selected = ((HTMLComboField)htmlField).getSelectedItem();
												if(selected != null)
												{
													// For a combo, a binding of order 0 stores the
													// selected value and order 1 its label. Other orders
													// leave "".
													if(field.getOrder() == 0)
													{
														value = selected.getValue();
													}
													else if(field.getOrder() == 1)
													{
														value = selected.getLabel();
													}													
												}
											}	
											else if(htmlField.getType().equals("list"))
											{
												HTMLListFieldItem selected = ((HTMLListField)htmlField).getSelectedItem();
												if(selected != null && selected.getFields().size() > 0)
												{
													value = selected.getFieldValue(field.getName());
												}
											}
											else if(htmlField.getType().equals("image"))
											{
												value = ((HTMLImageField)htmlField).getData();
											}
											
											// Values go back to storage format: a locale DATETIME
											// becomes "dd/MM/yyyy HH:mm:ss", and "3,50" becomes
											// "3.50" when the locale separator is ",".
											if(getFieldType(cusColumn.getName()).equals("DATETIME"))
											{
												value = DateTime.convertDateTime(value, LanguageManager.getDateTimeMask(), "dd/MM/yyyy HH:mm:ss");
											}
											else if(getFieldType(cusColumn.getName()).equals("DECIMAL"))
											{
												value = value.replace(LanguageManager.getDecimalSeparator(), ".");
											}
										
											column.setValue(value);
											row.addColumn(column);
											break;
										}
									}
									
									// Only rows bound to the main entity are stored. The last row
									// is replaced by the built row. When there were no rows, the
									// row is added and marked "Added".
									if(field.getEntityName().equals(Global._Entity.getName()))
									{
										if(entity.getRows().size() > 0)
										{
											entity.getRows().remove(entity.getRows().size() - 1);
											entity.addRow(row);
										}
										else
										{
											entity.addRow(row);									
											xmlRowState.add("Added");
										}
									}	
								}							
							}
						}
					}
				}
			}
			
			// Reattaches the data so a freshly created DataSerialized is stored on Global._Entity.
			data.setEntity(entity);
			
			Global._Entity.setName(entity.getName());
			Global._Entity.setXmlDataSerialized(data);
			Global._Entity.getXmlDataSerialized().setEntity(entity);
			Global._Entity.getXmlDataSerialized().getEntity().setRows(entity.getRows());
			Global._Entity.setXmlRowState(xmlRowState);
			
			result = new PluginResult(PluginResult.Status.OK);
		}	
		
		return result;
	}
	
	/**
	 * Only text, textarea and label fields are checked. When their data names a system variable,
	 * it is replaced by the variable's value and true is returned, so loadFields skips the field's
	 * bindings.
	 */
	private boolean checkSystemVariable(HTMLBaseField htmlField)
	{
		boolean replaced = false;
		
		String value = "";
		if(htmlField.getType().equals("text"))
		{
			value = ((HTMLTextField)htmlField).getData();
		}
		else if(htmlField.getType().equals("textarea"))
		{
			value = ((HTMLTextAreaField)htmlField).getData();
		}
		else if(htmlField.getType().equals("label"))
		{
			value = ((HTMLLabelField)htmlField).getData();
		}
		
		if(SystemVariables.isSystemVariable(value))
		{
			String newValue = SystemVariables.getVariable(value);
			
			if(htmlField.getType().equals("text"))
			{
				((HTMLTextField)htmlField).setData(newValue);
			}
			else if(htmlField.getType().equals("textarea"))
			{
				((HTMLTextAreaField)htmlField).setData(newValue);
			}
			else if(htmlField.getType().equals("label"))
			{
				((HTMLLabelField)htmlField).setData(newValue);
			}
			replaced = true;
		}
		
		return replaced;
	}
	
	/**
	 * Reads a column from row 0 of the main entity. It returns "" when the entity, its data, the
	 * row or the column is missing.
	 */
	private String getParentValue(String destField)
	{
		if(Global._Entity != null && Global._Entity.getXmlDataSerialized() != null)
		{
			Entity data = Global._Entity.getXmlDataSerialized().getEntity();
			if(data != null && data.getRows() != null && data.getRows().size() > 0)
			{
				for(EntityColumn column : data.getRows().get(0).getColumns())
				{					
					if(column.getName().equals(destField))
					{
						return column.getValue();
					}
				}
			}
		}
		return "";
	}
	
	private PluginResult getPendingData()
	{
		int count = Global.getDataPendingCount();
		return new PluginResult(PluginResult.Status.OK, count);	
	}
	
	/**
	 * Lists one HTMLAction per method of each event of each control on the first screen with the
	 * given name.
	 */
	private HTMLActionBinding getActionBinding(String screenName)
	{
		HTMLActionBinding actionBinding = new HTMLActionBinding(new ArrayList<HTMLAction>());
		
		if(Global._App != null && Global._App.getActionBinding() != null && Global._App.getActionBinding().getScreens() != null)
		{	
			for(ActionScreen screen : Global._App.getActionBinding().getScreens())
			{
				if(screen.getName().equals(screenName))
				{
					for(ActionControl control : screen.getControls())
					{
						if(control.getName().equals("core"))
						{
							// A control named "core" is renamed to "" in the shared action binding
							// itself, so later calls see the empty name.
							control.setName("");
						}
						
						for(ActionEvent event : control.getEvents())
						{
							for(ActionMethod method : event.getMethods())
							{
								HTMLAction action = new HTMLAction(screen.getName(), control.getName(), event.getName(), method.getName(), method.getParams());
								actionBinding.getActions().add(action);
							}
						}
					}
					break;
				}
			}
		}
		
		return actionBinding;
	}
	
	/**
	 * Applies main-entity column metadata for each SET binding of each field. When a field has
	 * several SET bindings, the last one wins.
	 */
	private void setFieldsProperties(HTMLScreen screen)
	{
		DataBinding data = Global._App.getDataBinding();
		
		for(HTMLBaseField htmlField : screen.getFields())
		{
			ArrayList<DataBindingField> bindingFields = getFields(data, screen.getId(), htmlField.getId());
			ArrayList<String> entityNames = getFieldEntityNames(bindingFields);
			for(String entityName : entityNames)
			{
				if(entityName != null)
				{
					for(DataBindingField field : bindingFields)
					{
						if(field.getEntityName().equals(entityName))
						{
							if(field.getType() == DataBindingFieldType.SET)
							{
								setFieldProperties(htmlField, field.getName()); 	
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Copies permission, required flag, data type and maximum length from the main-entity column
	 * with the binding's name. INTEGER and DECIMAL also get a regex. For DECIMAL, "-12,5" and
	 * "7.25" match, while "1.234" does not, since at most two decimals are allowed.
	 */
	private void setFieldProperties(HTMLBaseField htmlField, String bindingField)
	{		
		if(Global._Entity != null && Global._Entity.getColumns() != null)
		{
			for(FieldVersion field : Global._Entity.getColumns())
			{		
				if(field.getName().equals(bindingField))
				{
					htmlField.setPermission(field.getPermission());
					htmlField.getValidation().setRequired(field.isRequired() || field.isObligatory());	
					
					if(field.getFieldType().equals("INTEGER"))
					{
						htmlField.getValidation().setFormat("number");
						htmlField.getValidation().setRegex("^[-]?[0-9]+$");
					}
					else if(field.getFieldType().equals("LONG"))
					{
						htmlField.getValidation().setFormat("number");
					}
					else if(field.getFieldType().equals("DECIMAL"))
					{
						htmlField.getValidation().setFormat("number");
						htmlField.getValidation().setRegex("^[-]?[0-9]+[.|,]?[0-9]{0,2}$");
					}
					
					htmlField.setDataType(field.getFieldType());
					
					htmlField.getValidation().setMaxLength(field.getLongitud());
					
					break;
				}
			}
		}
	}
	
	/**
	 * Passes only when every required column appears in row 0 with a non-empty value. A required
	 * column that is present but empty fails at once. A missing one fails on the final count, so
	 * with 3 required and 2 found the result is false. With no data it returns false. With data
	 * but no rows, get(0) throws and execute's catch leaves INVALID_ACTION.
	 */
	private boolean validateFields()
	{
		if(Global._Entity != null && Global._Entity.getColumns() != null)
		{
			ArrayList<String> requiredFields = getRequiredFields(Global._Entity.getColumns());
			if(Global._Entity.getXmlDataSerialized() != null)
			{
				Entity data = Global._Entity.getXmlDataSerialized().getEntity();
				if(data != null)
				{
					int count = 0;
					for(String requiredField : requiredFields)
					{
						for(EntityColumn column : data.getRows().get(0).getColumns())
						{					
							if(column.getName().equals(requiredField))
							{
								if(column.getValue().length() > 0)
								{
									count++;
									break;
								}
								else 
								{
									return false;
								}
							}
						}
					}
					
					return count == requiredFields.size();
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Stops at the first invalid field.
	 */
	private boolean validateScreenFields(HTMLScreen screen)
	{
		for(HTMLBaseField htmlField : screen.getFields())
		{
			if(!validateField(htmlField))
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Gives a field's value as text. A check gives "true" or "false", a combo the selected item's
	 * value, and a list the first field of the selected item. Unknown types and empty combos or
	 * lists give "".
	 */
	private String getFieldValue(HTMLBaseField htmlField)
	{
		String value = "";
		if(htmlField.getType().equals("text"))
		{
			HTMLTextField textField = (HTMLTextField)htmlField;
			value = textField.getData();			
		}
		else if(htmlField.getType().equals("textarea"))
		{
			HTMLTextAreaField textField = (HTMLTextAreaField)htmlField;
			value = textField.getData();			
		}
		else if(htmlField.getType().equals("label"))
		{
			HTMLLabelField textField = (HTMLLabelField)htmlField;
			value = textField.getData();
		}
		else if(htmlField.getType().equals("check"))
		{
			HTMLCheckField textField = (HTMLCheckField)htmlField;
			value = String.valueOf(textField.getData());
		}
		else if(htmlField.getType().equals("combo"))
		{
			HTMLComboField comboField = (HTMLComboField)htmlField;
			if(comboField.getItems().size() > 0)
			{
				HTMLComboFieldItem selected = comboField.getSelectedItem();
				value = selected.getValue();
			}
		}
		else if(htmlField.getType().equals("list"))
		{
			HTMLListField listField = (HTMLListField)htmlField;
			if(listField.getItems().size() > 0)
			{
				value = listField.getSelectedItem().getFieldValue(0);
			}
		}
		else if(htmlField.getType().equals("image"))
		{
			HTMLImageField imageField = (HTMLImageField)htmlField;
			value = imageField.getData();
		}
		
		return value;
	}
	
	private boolean validateField(HTMLBaseField htmlField)
	{
		boolean valid = false;
		
		String value = getFieldValue(htmlField);
		
		HTMLFieldValidation validation = htmlField.getValidation();
		// The value must be non-empty when required and no longer than maxLength, where 0 means no
		// limit. With maxLength 5, "123456" fails.
		if((!validation.getRequired() || value.length() != 0) && 
			(validation.getMaxLength() == 0 || value.length() <= validation.getMaxLength()))
		{
			// Los campos obligatorios o vacíos no se comprueban por tipo
			if(validation.getRequired() || value.length() == 0)
			{
				// Required or empty values skip the type check, so a required INTEGER field
				// holding "abc" passes here.
				return true;
			}
			
			try
			{					
				// INTEGER and LONG must parse, so "12a" is rejected through the
				// NumberFormatException caught below. DECIMAL and DATETIME are matched against
				// locale regexes, and other types pass.
				if(htmlField.getDataType().equals("INTEGER"))
				{
					Integer.parseInt(value);
				}
				else if(htmlField.getDataType().equals("LONG"))
				{
					Long.parseLong(value);
				}
				else if(htmlField.getDataType().equals("DECIMAL"))
				{						
					return Regex.validate(LanguageManager.getDecimalRegex(), value);
				}
				else if(htmlField.getDataType().equals("DATETIME"))
				{		
					return Regex.validate(LanguageManager.getDateTimeRegex(), value);
				}
				
				valid = true;
			}
			catch(NumberFormatException e){ }
		}		
		return valid;
	}
	
	private ArrayList<String> getRequiredFields(ArrayList<FieldVersion> fields)
	{
		ArrayList<String> requiredFields = new ArrayList<String>();
		for(FieldVersion field : fields)
		{		
			// Autonumbered columns, where getAutonumerico() is not 0, are never required.
			if(field.getAutonumerico() == 0 && (field.isRequired() || field.isObligatory()))
			{
				requiredFields.add(field.getName());
			}
		}
		return requiredFields;
	}
	
	/**
	 * Reloads the main entity from the store by the $PK in its row 0. Returns false when there is
	 * no main entity or no $PK value.
	 */
	private boolean loadMainEntity()
	{
		String pk = "";
		
		if(Global._Entity != null)
		{
			if(Global._Entity.getXmlDataSerialized() != null)
			{
				Entity data = Global._Entity.getXmlDataSerialized().getEntity();
				if(data != null && data.getRows() != null && data.getRows().size() > 0)
				{
					for(EntityColumn column : data.getRows().get(0).getColumns())
					{					
						if(column.getName().equals("$PK"))
						{
							pk = column.getValue();
							break;
						}
					}
				}
			}
			
			if(pk.length() > 0)
			{
				String sql = "[$PK] = '%s'";
				EntityManager dbMgr = Global.getEntityManager();
				// Single quotes are doubled inside the literal, so O'Hara becomes [$PK] =
				// 'O''Hara'.
				dbMgr.getDataToShow(Global._Entity, String.format(sql, pk.replace("'", "''")), true);
				return true;
			}			
		}

		return false;
	}
	
	private void startLocation()
	{		
		if(mNetworkListener == null)
		{
			// Both listeners use a 1000 ms interval and a 0 m minimum distance.
			mNetworkListener = new NetworkListener(ctx, 1000, 0f);
			mNetworkListener.start();
		}
		
		Log.d("NetworkProvider", String.format("Enabled: %s", mNetworkListener.isProviderEnabled()));
		
		if(mGpsListener == null)
		{
			mGpsListener = new GpsListener(ctx, 1000, 0f);
			mGpsListener.start();
		}
		
		Log.d("mGpsListener", String.format("Enabled: %s", mGpsListener.isProviderEnabled()));
	}
	
	/**
	 * Also stops listeners that the StartLocation action started, since they are the same static
	 * instances.
	 */
	private void stopLocation()
	{
		if(mNetworkListener != null)
		{
			mNetworkListener.stop();
			mNetworkListener = null;
		}
			
		if(mGpsListener != null)
		{
			mGpsListener.stop();
			mGpsListener = null;
		}
	}
	
	/**
	 * Blocks the calling thread for up to five one-second polls. GPS is preferred, and the network
	 * fix is read only when GPS has none. The listeners are always stopped before returning, and
	 * null is returned when no fix arrived.
	 */
	private Location getBestLocation()
	{	
		Location location = null;
		int maxAttends = 5;
		int attends = 0;
		startLocation();
		
		do
		{			
			if(mGpsListener != null)
			{
				location = mGpsListener.getLocation();
				if(location != null)
				{
					break;
				}
				else
				{
					if(mNetworkListener != null)
					{
						location = mNetworkListener.getLocation();
					}
				}
			}
			
			attends++;	
			
			if(location == null)
			{
				try
				{
					Thread.sleep(1000);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
			}
		}
		while(location == null && attends < maxAttends);
		
		stopLocation();		
		
		return location;
	}
	
	private synchronized void showProviderNotFound()
	{
		// The dialog's listener runs later, so the plugin reference is captured for
		// startActivityForResult.
		final PGGlobalPlugin plugin = this;
		
		Runnable runnable = new Runnable()
		{
			public void run()
			{
				new AlertDialog.Builder(ctx)
					.setMessage("Ningún proveedor de ubicación está activado.")
					.setCancelable(false)
					.setPositiveButton("Ajustes de ubicación",
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
				            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				            // Opens the system location settings with request code 2, and the
				            // result is routed back to this plugin.
				            ctx.startActivityForResult(plugin, intent, 2);
				        }
					})
					.setNegativeButton("Cancelar", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id) {}
					})
					.show();
			}
		};
		
		// Dialogs must be shown on the UI thread, so the builder runs there.
		ctx.runOnUiThread(runnable);
	}
	
	/**
	 * Looks the name up in the main entity's columns only, returning "STRING" when no column
	 * matches.
	 */
	private String getFieldType(String fieldName)
	{
		String fieldType = "STRING";
		for(FieldVersion field : Global._Entity.getColumns())
		{
			if(field.getName().equals(fieldName))
			{
				fieldType = field.getFieldType();
				break;
			}
		}
		return fieldType;
	}
	
	private String getPathFromURIString(String uriString)
	{
		// Any string containing "content" is queried as a content URI, taking the MediaStore DATA
		// column of the first row. Any other string is returned unchanged as a path.
		if(uriString.contains("content"))
		{
			Uri contentUri = Uri.parse(uriString);
			String[] proj = {MediaStore.Images.Media.DATA};
			Cursor cursor = ctx.managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}	
		return uriString;
	}
	
	/**
	 * Session values shared by every plugin instance. GoToAppList and CleanData set this back to
	 * null.
	 */
	static Hashtable<String, String> mSession;
	static ArrayList<String> m_ImagesToDelete;
	
	/**
	 * For each BINARY column of the main entity with a non-empty value, the file is moved into the
	 * blobs directory and the column is set to the new path, or to "" if the move fails.
	 */
	private void moveBlobs()
	{
		String[] blobNames = getBlobNames(Global._Entity);
		
		if(Global._Entity.getXmlDataSerialized() != null)
		{
			Entity data = Global._Entity.getXmlDataSerialized().getEntity();		
			for(EntityRow row : data.getRows())
			{
				for(EntityColumn column : row.getColumns())
				{
					for(String blobName : blobNames)
					{
						if(blobName.equals(column.getName()))
						{
							if(column.getValue().length() > 0)
							{
								String filePath = column.getValue();								
								column.setValue(moveImageTo(filePath, Path.getBlobsDir()));					
							}
							break;
						}
					}
				}
			}	
		}		
	}

	/**
	 * Names of the entity's BINARY columns, in column order.
	 */
	private static String[] getBlobNames(EntityVersion entity)
	{
		ArrayList<String> blobNames = new ArrayList<String>();
		
		for(FieldVersion field : entity.getColumns())
		{
			if(field.getFieldType().equals("BINARY"))
			{
				blobNames.add(field.getName());
			}
		}
		
		String[] result = new String[blobNames.size()];
		blobNames.toArray(result);
		
		return result;
	}
	
	private boolean checkChildEntity(String entityName)
	{
		ArrayList<String> childrenNames = getChildrenEntityNames();
		return childrenNames.contains(entityName);
	}
	
	/**
	 * Names of the child entities in Global._EntityWork, empty when there is none.
	 */
	private ArrayList<String> getChildrenEntityNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		if(Global._EntityWork != null)
		{
			ArrayList<EntityWork> children = Global._EntityWork.getChildrens();
			for(EntityWork child : children) 
			{
				names.add(child.getEntity().getName());
			}
		}
		return names;
	}
	
	/**
	 * Returns the live child entity, not a copy, or null. Global._EntityWork must be non-null
	 * here.
	 */
	private EntityVersion getChildEntityByName(String entityName)
	{
		ArrayList<EntityWork> children = Global._EntityWork.getChildrens();
		for(EntityWork child : children)
		{
			if(child.getEntity().getName().equals(entityName))
			{
				return child.getEntity();		
			}	
		}
		return null;		
	}
	
	/**
	 * A field goes to the first list whose entity appears in its control's bindings, scanning
	 * bindings in order. Fields bound only to masters, or without a control, go to neither list
	 * and are not saved by SetData_.
	 */
	private void separateMainAndChildrenFields(HTMLScreen screen, ArrayList<HTMLBaseField> mainFields, ArrayList<HTMLBaseField> childrenFields)
	{
		DataBinding dataBinding = Global._App.getDataBinding();		
		DataBindingScreen dataScreen = getScreenByName(dataBinding, screen.getId());
		
		for(HTMLBaseField htmlField : screen.getFields())
		{
			DataBindingControl control = getControlByName(dataScreen, htmlField.getId());
			if(control != null && control.getName().equals(htmlField.getId()))
			{
				for(DataBindingField field : control.getFields())
				{
					if(field.getEntityName().equals(Global._Entity.getName()))
					{
						mainFields.add(htmlField);
						break;
					}
					else if(checkChildEntity(field.getEntityName()))
					{
						childrenFields.add(htmlField);
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Destination fields of relations running from the main entity to the given child. These
	 * columns link each child row to the main row.
	 */
	private ArrayList<String> getChildrenRelationsNameIds(String childName)
	{
		ArrayList<String> ids = new ArrayList<String>();
		for(RelationSchema relation : Global._App.getSchemaVersion().getDefinitionSchema().getRelations())
		{
			if(relation.getDestinationEntity().equals(childName))
			{
				if(relation.getSourceEntity().equals(Global._Entity.getName()))
				{
					ids.add(relation.getDestinationField());
				}
			}
		}
		return ids;
	}
	
	/**
	 * Replaces each child entity's rows with one row per item of the bound list control. Controls
	 * of other types set the child's rows to an empty list.
	 */
	private void setChildrenData(String screenId, ArrayList<HTMLBaseField> childrenFields)
	{
		DataBinding dataBinding = Global._App.getDataBinding();		
		DataBindingScreen dataScreen = getScreenByName(dataBinding, screenId);
		if(dataScreen != null)
		{
			for(HTMLBaseField htmlField : childrenFields)
			{
				DataBindingControl control = getControlByName(dataScreen, htmlField.getId());
				if(control != null)
				{
					ArrayList<String> entityNames = getFieldEntityNamesByType(control.getFields(), DataBindingFieldType.SET);
					for(String entityName : entityNames)
					{
						if(checkChildEntity(entityName))
						{
							EntityVersion child = getChildEntityByName(entityName);
							if(child.getXmlDataSerialized() == null)
							{
								child.setXmlDataSerialized(new DataSerialized());
								child.getXmlDataSerialized().setEntity(new Entity());
							}
							
							ArrayList<EntityRow> newRows = new ArrayList<EntityRow>();
					
							ArrayList<String> relationIds = getChildrenRelationsNameIds(entityName);
							
							ArrayList<String> fieldsNames = getFieldNames(control, entityName);
							
							if(htmlField.getType().equals("list"))
							{
								HTMLListField listField = (HTMLListField)htmlField;
								for(HTMLListFieldItem item : listField.getItems())
								{
									EntityRow row = new EntityRow();
									
									for(String fieldName : fieldsNames)
									{
										// Only binding fields present in the item become columns.
										String value = item.getFieldValue(fieldName);
										
										if(value != null)
										{
											row.addColumn(fieldName, value);
										}
									}
									
									// Relation ids not already bound are copied from main row 0.
									// For example, with id "OrderId" = 12 in the main row, each
									// child row gets OrderId 12.
									EntityRow mainRow = Global._Entity.getXmlDataSerialized().getEntity().getRows().get(0);
									for(String id : relationIds)
									{
										if(!fieldsNames.contains(id))
										{
											row.setColumnValue(id, mainRow.getColumnValue(id));
										}
									}
									
									// Items that produce no columns are dropped.
									if(row.getColumnsSize() > 0)
									{
										newRows.add(row);
									}
								}
							}
							
							child.getXmlDataSerialized().getEntity().setRows(newRows);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Names of the control's binding fields that belong to the given entity, in binding order.
	 */
	private ArrayList<String> getFieldNames(DataBindingControl control, String entityName)
	{
		ArrayList<String> fieldsNames = new ArrayList<String>();
		for(DataBindingField field : control.getFields())
		{
			if(field.getEntityName().equals(entityName))
			{
				fieldsNames.add(field.getName());
			}
		}
		return fieldsNames;
	}
	
	private void cleanChildrenData()
	{
		if(Global._EntityWork != null && Global._EntityWork.getChildrens() != null)
		{
			for(EntityWork child : Global._EntityWork.getChildrens())
			{
				if(child.getEntity() != null)
				{
					child.getEntity().setXmlDataSerialized(null);
				}
			}
		}				
	}
	
	private class RelationData
	{
		public ArrayList<String> fieldNames;
		public String entityName;
		public HTMLBaseField htmlField;
		
	}
	
	/**
	 * Removes repeats in place, keeping first occurrences, so [A, B, A] becomes [A, B].
	 */
	private void removeDuplicatedFieldNames(ArrayList<String> fieldNames)
	{
		ArrayList<String> result = new ArrayList<String>();
		for(String fieldName : fieldNames)
		{
			if(!result.contains(fieldName))
			{
				result.add(fieldName);
			}		
		}
		fieldNames.clear();
		fieldNames.addAll(result);
	}
	
	/**
	 * Downloads the entity in pages of 100 rows into the local store. It needs a network
	 * connection, or it throws IOException. When delete is set, local rows are removed first.
	 */
	private void getDataEntity(EntityVersion entity, FilterGroup filterGroup, boolean delete) throws SoapException, IOException
	{
		int pageNum = 0;
		
		WebServiceManager wsMgr = Global.getWebServiceManager();
		EntityManager dbMgr = Global.getEntityManager();
		
		if(entity != null)
		{	
			// A null filter list is replaced by an empty one before the request is sent.
			if(filterGroup.getFilters() == null)
			{
				filterGroup.setFilters(new ArrayList<>());
			}
				
			int numReg = 100;
			int totalRegs = 0;
			
			if(!NetworkState.isNetworkAvailable(Global._Context))
			{
				Log.d("GetDataEntity", "No hay conexión");
				throw new IOException("Error de conexión");
			}
			
			if(delete)
			{
				dbMgr.deleteAllRows(entity, true);
			}
			
			int numRows;
			do
			{
				try
				{
					try
					{
						// pageNum is post-incremented, so the retry after a token refresh uses
						// pageNum - 1 to request the same page again.
						wsMgr.getDataEntity(Global._Token, entity, filterGroup, pageNum++, numReg);						
					}
					catch(SoapException e)
					{
						// Only a fault whose text contains "token" triggers one re-login with the
						// stored credentials. If that login fails, or the fault is of another
						// kind, the exception is rethrown.
						if(e.getFault().getFaultString().contains("token"))
						{
							SecurityToken tokenResult = GlobalService.doLogin(Global._Credentials);
							if(tokenResult != null)
							{
								Global._Token = tokenResult;
								wsMgr.getDataEntity(Global._Token, entity, filterGroup, pageNum - 1, numReg);
							}
							else
							{
								throw e;
							}
						}
						else
						{
							throw e;
						}
					}						
				}
				catch(SoapException e)
				{
					throw e;
				}
				catch(ClientProtocolException e)
				{
					throw e;
				}
				catch(IOException e)
				{
					throw e;
				}
				
				// The page size comes from the rows the service left in the entity, and an empty
				// page inserts nothing.
				numRows = 0;
				if(entity.getXmlDataSerialized() != null && entity.getXmlDataSerialized().getEntity() != null && entity.getXmlDataSerialized().getEntity().getRows() != null)
				{
					numRows = entity.getXmlDataSerialized().getEntity().getRows().size();
				}
				
				totalRegs += numRows;
				
				if(numRows > 0)
				{
					dbMgr.insertEntity(entity);
				}
			}
			while(numRows == numReg);
			
			Log.d("GetDataEntity", String.format("%s: Leídos %s registros", entity.getName(), totalRegs));
		}
	}
	
	private String moveImageTo(String imagePath, String dir)
	{
		String newPath = imagePath;
		// The file name keeps its leading slash, so "/sdcard/DCIM/a.jpg" gives "/a.jpg", which is
		// appended directly to dir.
		String fileName = imagePath.substring(imagePath.lastIndexOf("/"), imagePath.length());
		// If the directory cannot be created, the original path is returned unchanged. If the move
		// fails, "" is returned.
		if(Files.createDirectory(dir, false, true))
		{
			newPath = dir.concat(fileName);		
			if(!Files.move(imagePath, newPath))
			{
				newPath = "";
			}
		}		
		return newPath;
	}
}
