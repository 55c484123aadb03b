package es.raldetec.amplus.core.threads;

import android.content.Context;
import android.util.Log;

import es.raldetec.amplus.communications.NetworkState;
import es.raldetec.amplus.core.exceptions.SendDataException;
import es.raldetec.amplus.core.globals.FilesData;
import es.raldetec.amplus.core.globals.Global;
import es.raldetec.amplus.core.globals.GlobalService;
import es.raldetec.amplus.core.globals.Path;
import es.raldetec.amplus.data.device.SecurityToken;
import es.raldetec.amplus.data.device.entity.Entity;
import es.raldetec.amplus.data.device.entity.EntityColumn;
import es.raldetec.amplus.data.device.entity.EntityRow;
import es.raldetec.amplus.data.services.ApplicationVersion;
import es.raldetec.amplus.data.services.Credentials;
import es.raldetec.amplus.data.services.EntityData;
import es.raldetec.amplus.data.services.EntityVersion;
import es.raldetec.amplus.data.services.EntityWork;
import es.raldetec.amplus.data.services.FieldVersion;
import es.raldetec.amplus.data.services.RelationSchema;
import es.raldetec.amplus.managers.EntityManager;
import es.raldetec.amplus.managers.WebServiceManager;
import es.raldetec.amplus.sqliteprovider.SQLiteConnector;
import es.raldetec.amplus.utils.AMPLogger;
import es.raldetec.amplus.utils.Files;
import es.raldetec.amplus.utils.blobs.BlobManager;
import es.raldetec.amplus.utils.blobs.DataBlob;
import es.raldetec.amplus.webservice.objects.SoapException;
import es.raldetec.amplus.webservice.responses.AppVersionListResponse;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

/**
 * Hilo de sincronización de datos. Es el encargado de sincronizar el envío de
 * datos.
 */
public class SynchroThread extends Thread {

    public interface OnSendDataListener {

        void onSendData();

        void onStopSend();

    }

    final int ONE_MINUTE_MS = 1000 * 60;
    final int DEFAULT_SEND_SLEEP = ONE_MINUTE_MS;
    final int SYNCHRO_SLEEP = 10 * 1000;

    Context mContext;
    Credentials mCredentials;
    SendDataThread mSyncThread;
    boolean mFlag = false;
    int mActiveChannel = 1;
    SecurityToken mCurrentToken = new SecurityToken("");
    OnSendDataListener mOnSendDataListener = null;
    ArrayList<RelationSchema> mRelations;

    public SynchroThread() {
        super();
    }

    @Override
    public void run() {
        long sleep_ms;

        Log.d("SynchroThread", "Hilo de sincronización iniciado.");

        try {
            do {
                Log.d("SynchroThread", "Hilo de sincronización");
                // mFlag is true while a SendDataThread is running. In that case the thread polls
                // every 10 seconds instead of starting a second send.
                if (!mFlag) {
                    // The frequency is in minutes. For example, 5 gives 5 × 60000 = 300000 ms. The
                    // cast to long keeps large frequencies from overflowing int.
                    sleep_ms = Global._Config.getSynchronization().getFrequency() * (long) ONE_MINUTE_MS;
                    asyncSend(Global._Context, Global._Credentials);
                    sleep(sleep_ms);
                } else {
                    sleep(SYNCHRO_SLEEP);
                }

            } while (true);
        } catch (InterruptedException e) {
            Log.d("SynchroThread", "Hilo de sincronización finalizado.");
        }
    }

    /**
     * This stores the context and credentials for the worker and starts it unless one is already
     * running. The mFlag check and the flag being set are not atomic with each other.
     */
    public void asyncSend(Context context, Credentials creden) {
        mContext = context;
        mCredentials = creden;
        if (!mFlag) {
            (new SendDataThread()).start();
        }
    }

    /**
     * This runs on the caller's thread. It always renews the token first and fails before sending
     * anything if the login throws.
     */
    public void syncSend(Context context, Credentials creden) throws SendDataException {
        mContext = context;
        mCredentials = creden;
        try {
            Global._Token = GlobalService.doLogin(creden);
        } catch (Exception e) {
            throw new SendDataException("Error al renovar el token");
        }
        processEntitiesData();
    }

    public void setOnSendDataListener(OnSendDataListener listener) {
        this.mOnSendDataListener = listener;
    }

    /**
     * The entity list is dropped after every pass, so the next pass reloads it from disk. An
     * entity is skipped, not failed, when the network is down.
     */
    private void processEntitiesData() throws SendDataException {

        // Se cargan todas las entidades con su esquema, en _Entities.
        if (Global._Entities == null) Global.loadEntitiesFromDisk();

        // Si hay colección de entidades se recorre cada una.
        if (Global._Entities != null) {
            for (EntityVersion entity : Global._Entities) {
                if (NetworkState.isNetworkAvailable(mContext)) {
                    getAndSendData(entity, null);
                }
            }
        }

        // Se vacía la lista de entidades para liberar memoria.
        Global._Entities = null;
    }

    /* *************************** SEND SYSTEM ****************************** */

    private void getAndSendData(EntityVersion entity, EntityRow parentRow) throws SendDataException {
        String resultMessage = "";

        if (entity != null) {
            Log.d("Entidad", "Enviando entidad :" + entity.getName());

            EntityManager dbhandler = Global.getEntityManager();
            // A clone is used as the read buffer, so getDataToSend fills rows without touching the
            // shared schema objects in Global._Entities.
            EntityVersion row = entity.clone();

            // Se lee de una fila en una fila.
            int totalRows = Global.getDataPendingCount(entity.getName());
            int offset = 0;
            int limit = 1;

            int readRows = 0;
            do {
                // Se recuperan los datos sin el BinData.
                dbhandler.getDataToSend(row, offset, limit);

                // Se recupera el nº de registros obtenidos para saber si hay que
                // seguir buscando o no.
                int numRows = 0;
                if ((row.getXmlDataSerialized() != null) && (row.getXmlDataSerialized().getEntity() != null)) {
                    numRows = row.getXmlDataSerialized().getEntity().getRows().size();
                }
                readRows = readRows + numRows;

                if (numRows > 0) {
                    Log.d("Entidad", "Número de filas a enviar :" + numRows);
                    // A child row takes the key the server has just given its parent.
                    if (parentRow != null) {
                        for (RelationSchema relation : mRelations) {
                            if (relation.getSourceEntity().equals(parentRow.getTableName()) && relation.getDestinationEntity().equals(entity.getName())) {
                                row.getXmlDataSerialized().getEntity().getRowAt(0).setColumnValue(relation.getDestinationField(), parentRow.getColumnValue(relation.getSourceField()));
                            }
                        }
                    }
                    boolean res = false;
                    try {
                        res = sendData(row);
                        if (res) {
                            // Children are sent only after the parent row succeeds, presumably so
                            // that they can refer to keys the server has just assigned.
                            sendChildrenData(entity.getName(), row.getXmlDataSerialized().getEntity().getRowAt(0));
                        } else {
                            // Si el envío no ha tenido éxito se salta la fila.
                            offset++;
                        }
                    } catch (SendDataException e) {
                        // A row that failed or threw is skipped by moving the offset past it, so
                        // that it is not fetched again on this pass. A row sent successfully is
                        // deleted (when emptyRecords stays true), so the next fetch at the same
                        // offset gets the following pending row.
                        offset++;
                        resultMessage = e.getMessage();
                        e.printStackTrace();
                    }
                    try {
                        // Pausa entre envíos.
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    // No pending row can be fetched (fewer than counted), so this entity is done.
                    break;
                }
            } while ((readRows < totalRows) && Global._Running);

            // Only the message from the last failing row is kept. Earlier rows keep being
            // processed, and the exception is thrown only after the whole entity has been walked.
            if (resultMessage != null && resultMessage.length() > 0) {
                throw new SendDataException(resultMessage);
            }
        }
    }

    private EntityData sendDataEntity(EntityVersion entity) throws SendDataException {
        EntityData entityData = null;
        WebServiceManager ws = Global.getWebServiceManager();
        try {
            entityData = ws.setDataEntity(Global._Token, entity);
        } catch (SoapException e) {
            e.printStackTrace();
            // A fault whose text contains "token" is treated as an expired session. The code logs
            // in once and retries the same call a single time. Any failure in the login or the
            // retry, including the explicit null-token case, is wrapped in SendDataException.
            if (e.getFault().getFaultString().contains("token")) {
                try {
                    Global._Token = GlobalService.doLogin(mCredentials);
                    if (Global._Token == null) {
                        throw new SendDataException("Credenciales incorrectas");
                    } else {
                        entityData = ws.setDataEntity(Global._Token, entity);
                    }
                } catch (Exception loginException) {
                    throw new SendDataException(loginException.getMessage());
                }
            } else {
                throw new SendDataException(e.getMessage());
            }
        } catch (ClientProtocolException e) {
            throw new SendDataException(e.getMessage());
        } catch (IOException e) {
            throw new SendDataException(e.getMessage());
        }
        return entityData;
    }

    private String[] getBlobs(EntityVersion entity, EntityRow entityRow, Boolean _required) {

        ArrayList<String> blobs = null;
        String[] blobsArray;

        ArrayList<String> blobFields = getBlobNames(entity, _required);

        // Obtenemos todos los Blobs
        for (final EntityColumn column : entityRow.getColumns()) {

            for (String columnName : blobFields) {
                if (columnName.equals(column.getName())) {
                    // Bloblos existen solo si contienen informacion.
                    if (column.getValue().length() > 0) {
                        // The list is created lazily. When no blob column has a value, the result
                        // is an empty array rather than null.
                        if (blobs == null) {
                            blobs = new ArrayList<String>();
                        }
                        blobs.add(column.getValue());
                    }
                    break;
                }
            }
        }

        // Si hay Blobs procesados correctamente, los añadimos al array.
        if (blobs != null) {
            blobsArray = new String[blobs.size()];
            blobs.toArray(blobsArray);
        } else {
            // En otro caso, generamos un array vacio.
            blobsArray = new String[0];
        }

        return blobsArray;
    }

    private String[] getRequiredBlobs(EntityVersion entity, EntityRow entityRow) {
        return getBlobs(entity, entityRow, true);
    }

    private String[] getNonRequiredBlobs(EntityVersion entity, EntityRow entityRow) {
        return getBlobs(entity, entityRow, false);
    }

    private String[] getAllBlobs(EntityVersion entity, EntityRow entityRow) {
        return getBlobs(entity, entityRow, null);
    }

    private ArrayList<String> getBlobNames(EntityVersion entity, Boolean _required) {

        ArrayList<String> blobFields = new ArrayList<String>();
        boolean required = true;

        // Obtenemos los nombres de todos los campos binarios.
        for (FieldVersion field : entity.getColumns()) {
            // With _required null, "required" stays true for every field, so all BINARY fields are
            // returned. With true, only required ones are returned, and with false only
            // nonrequired ones.
            if (_required != null) {
                if (_required) {
                    required = field.isRequired();
                } else {
                    if (field.isRequired()) {
                        required = false;
                    } else {
                        required = true;
                    }
                }
            }
            if (field.getFieldType().equals("BINARY")) {
                if (required) {
                    blobFields.add(field.getName());
                }
            }
        }

        return blobFields;
    }

    private ArrayList<String> getRequiredBlobNames(EntityVersion entity) {
        return getBlobNames(entity, true);
    }

    private ArrayList<String> getNonRequiredBlobNames(EntityVersion entity) {
        return getBlobNames(entity, false);
    }

    private ArrayList<String> getAllBlobNames(EntityVersion entity) {
        return getBlobNames(entity, null);
    }

    private void deleteBlobs(String[] blobsArray) {
        for (String path : blobsArray) {
            Files.deleteFile(path);
        }
    }

    /**
     * This throws if the network is missing or if the channel leaves nothing sendable. It returns
     * false only when the server call returns null.
     */
    private boolean sendData(EntityVersion entity) throws SendDataException {

        // Si no hay conexión no enviamos nada y lanzamos una excepción para
        // salir.
        if (!NetworkState.isNetworkAvailable(mContext)) {
            throw new SendDataException("No hay conexión.");
        }

        // Se obtiene el canal seleccionado.
        mActiveChannel = Global.getActiveChannel(mContext);
        Log.d("Canal:", String.valueOf(mActiveChannel));

        boolean sentSuccessfully = false;
        // This is a one-element array so that getDataToSend and sendDataBlobEntity can write to
        // it. It starts true, and any field held back by the channel, or any blob that fails to
        // send, sets it to false. The local row is deleted only while it is still true.
        Boolean[] emptyRecords = {true};

        // Obtenemos la fila con datos a enviar, excluyendo Blobs.
        EntityRow entityRowToSend = getDataToSend(entity, emptyRecords);
        if (entityRowToSend != null && checkIfCanSend(entityRowToSend, entity.getColumns())) {
            Log.d("Envío", "Enviando datos de entidad...");

            // Obtenemos el id de la fila con datos a enviar.
            int mRowId = entity.getXmlDataSerialized().getEntity().getRows().get(0).getRowId();

            // Preparamos la fila que termina con los campos actualizados.
            EntityRow entityRowUpdated = new EntityRow(entity.getName(), mRowId);

            // Hacemos una copia de los Blobs no-requeridos actualizados,
            // para enviarlos por separado.
            EntityRow entityRowBlobs = separateNonRequiredBlobs(entity, entityRowToSend);

            // Preparamos la entidad que será enviada al servidor.
            EntityVersion entityRowWrapper = entity.clone();

            // Guardamos la fila a enviar en el wrapper.
            entityRowWrapper.getXmlDataSerialized().getEntity().getRows().clear();
            entityRowWrapper.getXmlDataSerialized().getEntity().getRows().add(entityRowToSend);

            // Obtenemos de respuesta una fila con los campos actualizados.
            EntityData entityDataResult = sendDataEntity(entityRowWrapper);

            if (entityDataResult != null) {
                sentSuccessfully = true;

                // Eliminamos los ficheros de los Blobs requeridos.
                deleteSentBlobs(entity, entity.getXmlDataSerialized().getEntity().getRows().get(0));

                // Obtenemos la fila enviada y recibida del servidor.
                EntityRow entityRowSent = entityRowWrapper.getXmlDataSerialized().getEntity().getRowAt(0);
                EntityRow entityRowReceived = entityDataResult.getXmlDataSerialized().getEntity().getRowAt(0);

                // Obtenemos una fila con las claves primarias actualizadas.
                EntityRow entityRowPKs = getPKsRow(entity, entityRowSent, entityRowReceived);

                // Vaciamos la fila enviada y la concatenamos a la fila
                // actualizada.
                clearFields(entityRowSent);

                // Concatenamos la fila enviada y las claves primarias a la fila
                // con los campos actualizados.
                concatRows(entityRowUpdated, entityRowSent);
                concatRows(entityRowUpdated, entityRowPKs);

                // Creamos una entidad con una sola fila que servirá para
                // actualizar la base de datos local sin tocar la fila original
                // que se borrará posteriormente.
                EntityVersion entityRowUpdate = entity.clone();
                entityRowUpdate.getXmlDataSerialized().getEntity().clearRows();
                entityRowUpdate.getXmlDataSerialized().getEntity().addRow(entityRowUpdated);

                // Actualizamos la BD con claves primarias de la respuesta del
                // servidor.
                Log.d("BD", "Actualización de datos");
                EntityManager dbhandler = Global.getEntityManager();
                // The first update stores the server keys before any separate blob is sent. Blob
                // sends that follow then refer to a row the local database already reflects.
                dbhandler.insertEntity(entityRowUpdate, SQLiteConnector.ActionOperation.UPDATE, true);

                // Si hay Blobs, enviamos cada uno de ellos, borrando el fichero
                // del dispositivo tras el envío satisfactorio.
                sendDataBlobEntity(entity, entityRowBlobs, entityRowPKs, entityRowUpdated, emptyRecords);
                Log.d("Envío", "Datos enviados");

                // Volvemos a ajustar la fila para actualizar la BD.
                entity.getXmlDataSerialized().getEntity().clearRows();
                entity.getXmlDataSerialized().getEntity().addRow(entityRowUpdated);

                // Una vez enviados todos los Blobs, actualizamos la BD con la
                // fila actualizada.
                Log.d("BD", "Actualización de datos");
                // This second update writes the row again after blob results have been merged,
                // restoring the paths of any blob that failed to send.
                dbhandler.insertEntity(entity, SQLiteConnector.ActionOperation.UPDATE, true);

                // Si quedan campos sin enviar no borramos la fila.
                if (emptyRecords[0]) {
                    // Borrará los campos enviados.
                    Log.d("BD", "Borrado de datos");
                    dbhandler.deleteRows(entity);

                    if (mOnSendDataListener != null) {
                        mOnSendDataListener.onSendData();
                    }
                }
            }
        } else {
            // Se devuelve una excepción en el caso de que el canal impida el envío.
            throw new SendDataException("Datos sin enviar debido al canal.");
        }
        return sentSuccessfully;
    }

    /**
     * Función que elimina el fichero de los Blobs requeridos con cuyos datos se
     * acaba de recibir confirmación.
     *
     * @param entity   Entidad con Blobs requeridos que se ha enviado con éxito.
     * @param entityRow Campos con los datos enviados.
     */
    private void deleteSentBlobs(EntityVersion entity, EntityRow entityRow) {
        String blobPath = "";

        ArrayList<String> blobNames = getRequiredBlobNames(entity);
        for (final EntityColumn column : entityRow.getColumns()) {
            if (blobNames.contains(column.getName())) {
                blobPath = column.getValue();

                if ((blobPath.length() > 0)) {
                    Files.deleteFile(blobPath);
                }
            }
        }
    }

    private EntityRow getDataToSend(EntityVersion entity, Boolean[] emptyRecords) {

        Entity entityData = entity.getXmlDataSerialized().getEntity();
        EntityRow entityRow = null;
        ArrayList<String> fieldsToSend = new ArrayList<String>();

        for (FieldVersion field : entity.getColumns()) {
            // This list holds the fields that are included. A field goes out
            // when its channel is below 4 and not above the active channel, so channel 4 or higher
            // is never sent from this path. Any field with a value that is left out clears
            // emptyRecords[0], which keeps the local row from being deleted later.
            if (field.getChannel() < 4 && field.getChannel() <= mActiveChannel) {
                fieldsToSend.add(field.getName());
            }
        }

        if ((entityData.getRows() != null)
                && (entityData.getRows().size() > 0)) {

            EntityRow row = entityData.getRows().get(0);

            entityRow = new EntityRow(entityData.getName(), row.getRowId());

            for (final EntityColumn column : row.getColumns()) {

                // Sólo se incluyen los campos con datos.
                if (column.getValue().length() > 0) {
                    // Incluimos los alias y los campos permitidos por el canal activo.
                    if (fieldsToSend.contains(column.getName()) || column.getName().startsWith("$")) {
                        EntityColumn newColumn = new EntityColumn(column.getName(), column.getValue());
                        entityRow.getColumns().add(newColumn);
                    } else {
                        emptyRecords[0] = false;
                    }
                }
            }
        }

        return entityRow;
    }

    private EntityRow separateNonRequiredBlobs(EntityVersion entity, EntityRow entityRow) throws SendDataException {

        ArrayList<String> blobNames = getNonRequiredBlobNames(entity);
        ArrayList<String> blobRequiredNames = getRequiredBlobNames(entity);

        EntityRow row = new EntityRow();

        // Lo usaremos para guardar los índices de los Blobs no-requeridos a
        // eliminar de nuestra fila original.
        ArrayList<Integer> binDatasIndexes = new ArrayList<Integer>();

        // Separamos los Blobs no-requeridos y convertimos los requeridos
        // en base64.
        int i = 0;
        for (final EntityColumn column : entityRow.getColumns()) {
            // Nonrequired blobs are copied out with their file paths and removed from the main
            // row, so they are sent separately after the server returns keys. Required blobs stay
            // inline and are replaced in place by their base64 content. If building a required blob
            // fails, the row is not sent.
            if (blobNames.contains(column.getName())) {
                row.addColumn(column.clone());
                column.setValue("");
                binDatasIndexes.add(i);

            } else if (blobRequiredNames.contains(column.getName())) {
                DataBlob dataBlob = new DataBlob();
                if ((column.getValue().length() > 0)) {
                    try {
                        Log.d("Envío", "Fabricando blob...");
                        dataBlob.make(column.getValue());
                        column.setValue(BlobManager.getBase64FromBlob(dataBlob));
                        Log.d("Envío", "Blob fabricado.");
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new SendDataException(e.getMessage());
                    }
                }
            }
            i++;
        }

        // Variable de seguimiento para evitar borrar un Blob erróneo.
        int removing = 0;
        // Indices were collected in ascending order, so each earlier removal shifts later ones
        // left by one. With nonrequired blobs at positions 2 and 5, the removals hit 2 and then 4,
        // which is the original 5. Removing by index without this adjustment would delete the
        // wrong columns.
        for (int index : binDatasIndexes) {
            // Se ajusta el índice por cada columna ya eliminada.
            index = index - removing;
            entityRow.getColumns().remove(index);
            removing++;
        }

        return row;
    }

    private void sendDataBlobEntity(EntityVersion entity, EntityRow entityRow, EntityRow pksEntityRow, EntityRow entityRowToUpdate, Boolean [] emptyRecords) {

        EntityData newData;

        String blobPath = "";
        String realPath = "";
        EntityRow serializedRowToSend;

        ArrayList<String> blobNames = getNonRequiredBlobNames(entity);

        // Preparamos el EntityVersion para enviar datos.
        EntityVersion entityToSend = entity.clone();

        // Una vez recibido el rowId del servidor, se procede a enviar
        // el Blob junto con las claves primarias.
        for (String blobName : blobNames) {

            blobPath = entityRow.getColumnValue(blobName);

            // Obtenemos el path real del Blob a enviar.
            realPath = blobPath;

            // Obtenemos la fila con los datos del Blob a enviar.
            // (Id+BinData)
            serializedRowToSend = getBlobRowToSend(pksEntityRow, entityRow, blobName);

            // A blob whose row is null or whose encoded value is empty is not sent and is not
            // merged into the update row.
            if (serializedRowToSend != null && serializedRowToSend.getColumnValue(blobName) != null && serializedRowToSend.getColumnValue(blobName).length() > 0) {

                // Añadimos los datos del Blob serializado al EntityVersion que
                // vamos a enviar.
                entityToSend.getXmlDataSerialized().getEntity().getRows().clear();
                entityToSend.getXmlDataSerialized().getEntity().getRows().add(serializedRowToSend);

                entityToSend.getXmlRowState().clear();
                // Blob rows are marked "Modified" so the server treats them as updates to the row
                // that was already created.
                entityToSend.getXmlRowState().add("Modified");

                try {
                    Log.d("Envío", "Enviando blob...");

                    // Se envía la entity con los datos del archivo binario.
                    newData = sendDataEntity(entityToSend);
                    if ((newData != null)) {
                        Log.d("Envío", "Blob enviado.");
                        // Una vez que el envío del archivo binario se ha
                        // realizado exitosamente, se vacía su campo en el XML
                        // para que cuando se realice la inserción de los datos
                        // el campo no aparezca.
                        serializedRowToSend.setColumnValue(blobName, "");

                        // Borramos el archivo binario enviado si se ha enviado
                        // correctamente.
                        Files.deleteFile(realPath);

                    } else {
                        // Si el envío falla, nos aseguramos de que la fila
                        // actualizada contenga el path al BLOB.
                        serializedRowToSend.setColumnValue(blobName, blobPath);
                        emptyRecords[0] = false;
                    }

                } catch (Exception e) {

                    AMPLogger.warn(e.getLocalizedMessage());
                    e.printStackTrace();

                    // Si el envío falla, nos aseguramos de que la fila
                    // actualizada contenga el path al BLOB.
                    serializedRowToSend.setColumnValue(blobName, blobPath);
                    emptyRecords[0] = false;
                }

                // Concatenamos los campos del Blob recibido a la fila con los nuevos datos
                // actualizados (entityRowToUpdate).
                concatRows(entityRowToUpdate, serializedRowToSend);
            } else if (blobPath != null && blobPath.length() > 0 && Files.exists(blobPath)) {
                // The blob's file is there but could not be built: the row keeps its path.
                emptyRecords[0] = false;
            }
        }
    }

    private EntityRow getBlobRowToSend(EntityRow pksEntityRow, EntityRow entityRow, String blobName) {

        EntityRow mRow = null;

        for (EntityColumn column : entityRow.getColumns()) {
            if (blobName.equals(column.getName())) {
                // Each blob is sent in a row that holds only the primary keys plus that blob
                // column. If the file is missing or cannot be encoded, the value stays empty and
                // the caller skips the send.
                mRow = pksEntityRow.clone();

                // Añadimos la columna al wrapper.
                EntityColumn auxColumn = new EntityColumn(column.getName(), "");
                if ((column.getValue().length() > 0) && Files.exists(column.getValue())) {

                    DataBlob datablob = new DataBlob();
                    try {
                        Log.d("Envío", "Fabricando blob...");
                        datablob.make(column.getValue());
                        auxColumn.setValue(BlobManager.getBase64FromBlob(datablob));
                        Log.d("Envío", "Blob fabricado.");

                    } catch (Exception e) {
                        AMPLogger.warn(e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                }
                mRow.addColumn(auxColumn);
                break;
            }
        }

        return mRow;
    }

    private EntityRow getPKsRow(EntityVersion entity, EntityRow entityRowSent, EntityRow entityRowReceived) {

        // This modifies entityRowReceived in place rather than copying it. Primary key values that
        // were sent overwrite the received ones whenever the sent row contains them.
        for (FieldVersion field : entity.getColumns()) {
            if (field.isPK()) {
                String pkValue = entityRowSent.getColumnValue(field.getName());
                if (pkValue != null) {
                    entityRowReceived.setColumnValue(field.getName(), pkValue);
                }
            }
        }
        return entityRowReceived;
    }

    private void concatRows(EntityRow entityRowTo, EntityRow entityRowFrom) {
        for (EntityColumn column : entityRowFrom.getColumns()) {
            // Aquí entran los campos serializados y las PK
            // las actualizamos de nuevo.
            entityRowTo.setColumnValue(column.getName(), column.getValue());
        }
    }

    private void clearFields(EntityRow row) {
        // Vamos a vaciar nuestra fila para que no se vuelvan a meter los mismos
        // campos.
        for (final EntityColumn column : row.getColumns()) {
            column.setValue("");
        }
    }

    private void sendChildrenData(String entityName, EntityRow parentRow) throws SendDataException {
        // Obtenemos las entidades hijas de la entidad.
        ArrayList<EntityWork> entityWorkList = getChildren(entityName);

        if (entityWorkList != null) {
            for (final EntityWork entityWork : entityWorkList) {
                EntityVersion entityFill = entityWork.getEntity();
                getAndSendData(entityFill, parentRow);
            }
        }
    }

    private ArrayList<EntityWork> getChildren(String entityName) {
        ArrayList<EntityWork> childList = null;

        ArrayList<ApplicationVersion> appList = getApplicationsListFromDisk();

        // An apps list or application file that does not load is passed over. The first
        // application whose principal entity matches wins.
        if (appList == null) {
            return null;
        }
        for (ApplicationVersion application : appList) {
            // Se recuperan las aplicaciones de disco.
            ApplicationVersion appFromDisk = loadAppFromDisk(application.getName());
            if (appFromDisk.getSchemaVersion() == null) {
                continue;
            }
            // Obtenemos la tarea principal de cada una de las aplicaciones.
            EntityWork mainEntityWork = appFromDisk.getSchemaVersion()
                    .getDefinitionSchema().getPrincipal();
            // Se compara el nombre de la entidad principal con el que se ha recuperado de disco.
            if (mainEntityWork.getEntity().getName().equals(entityName)) {
                childList = mainEntityWork.getChildrens();
                mRelations = appFromDisk.getSchemaVersion().getDefinitionSchema().getRelations();
                break;
            }
        }

        return childList;
    }

    /**
     * Función que recibe una fila y una lista de campos. Comprueba si la fila
     * tiene datos para algún campo que no sea PK o alias. Si los cumple se le
     * da el visto bueno al envío.
     *
     * @param entityRow Fila con datos a enviar.
     * @param entityRefFields Lista de campos
     * @return boolean: 'true' si tiene datos para enviar distintos de las PK o
     * alias; 'false' en otro caso.
     */
    private boolean checkIfCanSend(EntityRow entityRow, ArrayList<FieldVersion> entityRefFields) {

        if (entityRow != null) {
            for (FieldVersion field : entityRefFields) {

                for (EntityColumn column : entityRow.getColumns()) {

                    if (column.getName().equals(field.getName())) {
                        // Si el campo tiene algún valor y no es PK ni alias,
                        // siempre permitiremos el envío.
                        if (!field.isPK() && !field.getName().startsWith("$")) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /* ******************* AUXILIARY ******************* */

    private ArrayList<ApplicationVersion> getApplicationsListFromDisk() {

        ArrayList<ApplicationVersion> applicationsList = null;
        AppVersionListResponse appsObject;

        String xmlFilePath;
        String xmlAppsDir = Global.getClientDir();

        try {
            appsObject = new AppVersionListResponse();
            xmlFilePath = xmlAppsDir + "apps.xml";

            FilesData.loadObjectFromFile(xmlFilePath, appsObject);
            applicationsList = appsObject.getAppVersions();

        } catch (FileNotFoundException e) {
            AMPLogger.warn(e.getLocalizedMessage());
            e.printStackTrace();
        }

        return applicationsList;
    }

    private ApplicationVersion loadAppFromDisk(String applicationName) {

        ApplicationVersion applicationVersionFromDisk = null;

        String pathXmlFile = getApplicationPath(applicationName);

        try {
            applicationVersionFromDisk = new ApplicationVersion();
            FilesData.loadObjectFromFile(pathXmlFile, applicationVersionFromDisk);

        } catch (FileNotFoundException e) {
            AMPLogger.warn(e.getLocalizedMessage());
            e.printStackTrace();
        }

        return applicationVersionFromDisk;
    }

    private String getApplicationPath(String applicationName) {
        return String.format("%sData/%s/%s/%s.xml", Path.getAppDir(), mCredentials.getClient(), applicationName, applicationName);
    }

    /***
     * Clase/Hilo para el envío de datos.
     *
     */
    private class SendDataThread extends Thread {
        public SendDataThread() {
        }

        @Override
        public void run() {
            Log.d("SendDataThread", "Hilo de envío iniciado.");
            // The flag is cleared whatever exception processing ends with, so later sends start.
            mFlag = true;
            try {
                processEntitiesData();

            } catch (Exception e) {
                AMPLogger.warn(e.getLocalizedMessage());
                e.printStackTrace();

            }
            mFlag = false;

            if (mOnSendDataListener != null) mOnSendDataListener.onStopSend();

            Log.d("SendDataThread", "Hilo de envío finalizado.");
        }

    }

}
