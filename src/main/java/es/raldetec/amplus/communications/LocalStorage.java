package es.raldetec.amplus.communications;

/**
 * Interfaz al almacen local de datos
 */
public class LocalStorage {

}
