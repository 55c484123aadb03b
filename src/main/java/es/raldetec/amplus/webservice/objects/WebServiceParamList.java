/*
 * A Collection of WebServiceParam that sends every standard operation to an internal ArrayList and
 * adds lookup by name. Insertion order is kept and duplicates are allowed. WebServiceParam does
 * not override equals, so contains, remove, removeAll and retainAll match by object identity, not
 * by name or value.
 */
package es.raldetec.amplus.webservice.objects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class WebServiceParamList implements Collection<WebServiceParam> {

    ArrayList<WebServiceParam> mParams = new ArrayList<WebServiceParam>();


    /**
     * Linear scan in insertion order. It returns the first param whose name equals the argument
     * (case-sensitive), or null if none matches. For example, with two "Cookie" entries it returns
     * the one added first.
     */
    public WebServiceParam getParamByName(String name) {
        for (WebServiceParam p : mParams) {
            // Calls equals on the stored name, so a param whose name was set to null would throw
            // here.
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public boolean add(WebServiceParam object) {
        return mParams.add(object);
    }

    @Override
    public boolean addAll(Collection<? extends WebServiceParam> params) {
        return mParams.addAll(params);
    }

    @Override
    public void clear() {
        mParams.clear();
    }

    @Override
    public boolean contains(Object object) {
        // Identity match: a new WebServiceParam with the same name and value is not found.
        return mParams.contains(object);
    }

    @Override
    public boolean containsAll(Collection<?> params) {
        return mParams.containsAll(params);
    }

    @Override
    public boolean isEmpty() {
        return mParams.isEmpty();
    }

    @Override
    public Iterator<WebServiceParam> iterator() {
        return mParams.iterator();
    }

    @Override
    public boolean remove(Object object) {
        return mParams.remove(object);
    }

    @Override
    public boolean removeAll(Collection<?> params) {
        return mParams.removeAll(params);
    }

    @Override
    public boolean retainAll(Collection<?> params) {
        return mParams.retainAll(params);
    }

    @Override
    public int size() {
        return mParams.size();
    }

    @Override
    public Object[] toArray() {
        return mParams.toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        // Follows ArrayList.toArray: the given array is filled if it is large enough, otherwise a
        // new array of its type is returned.
        return mParams.toArray(array);
    }
}
