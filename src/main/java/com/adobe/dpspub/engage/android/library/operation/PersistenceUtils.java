/*
 * Converts collections and maps of content to and from a compact form that stores only local
 * storage ids, and Java-serializes single objects. Each write method builds its stream in memory
 * and returns the bytes Base64-encoded, or null if an IOException occurs. Each read method
 * consumes an ObjectInputStream that the caller has already opened over decoded bytes. Readers
 * turn every id back into an object through a Queryable, skipping and logging ids that return
 * null. Each reader must be given data of the layout its matching writer produced, since the bytes
 * carry no markers saying which layout they hold.
 */
package com.adobe.dpspub.engage.android.library.operation;

import android.util.Base64;

import com.adobe.dpspub.engage.android.debug.log.DpsLog;
import com.adobe.dpspub.engage.android.debug.log.DpsLogCategory;
import com.adobe.dpspub.engage.android.model.Content;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class PersistenceUtils
{
    @Inject
    public PersistenceUtils(){}
    /**
     * Reads one collection segment: an int count followed by that many ids. The writer emits the
     * segments back to back, so call this once per collection, in the order they were written.
     */
    public <T> void readPersistedObjectCollection(ObjectInputStream ois, Collection<T> collection, Queryable<T> database) throws IOException, SQLException
    {
        T tempObject;
        String tpartStorageId;
        int sectionPartCount = ois.readInt();

        for (int i=0; i < sectionPartCount; ++i)
        {
            tpartStorageId = ois.readUTF();
            tempObject = database.queryForId(tpartStorageId);
            // A missing row drops its entry, so the rebuilt collection can be shorter than the
            // stored count; for example, 3 ids with one not found give 2 elements.
            if(tempObject != null)
                collection.add(tempObject);
            else
                DpsLog.e(DpsLogCategory.DATABASE, "Unable to find FolioPart: "+tpartStorageId);
        }
    }

    /**
     * For each collection in iteration order, writes its size and then each element's local
     * storage id. Collections of sizes 2 and 0 produce int 2, id, id, int 0.
     */
    public String writeObjectCollectionsForPersistence(Iterable<? extends Collection<? extends Content<?>>> collectionIterable) throws IOException
    {
        String sectionEncodedContent = null;

        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            ObjectOutputStream oos = new ObjectOutputStream(baos);
            for (Collection<? extends Content<?>> collection: collectionIterable)
            {
                // Holding the collection's monitor keeps the written count equal to the number of
                // ids written, provided other code that changes it locks the same object.
                synchronized (collection)
                {
                    oos.writeInt(collection.size());
                    for (Content cb : collection)
                    {
                        oos.writeUTF(cb.getLocalStorageId());
                    }
                }
            }

            // Closing flushes the object stream's buffered data into baos, so it must come before
            // toByteArray or trailing bytes would be lost.
            oos.close();
            sectionEncodedContent = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

            baos.close();
        }
        catch (IOException e)
        {
            // The failure is only logged, so callers get null rather than the declared
            // IOException.
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the collections of content");
        }

        return sectionEncodedContent;
    }

    /**
     * Reads the layout written by writeObjectMapForPersistence: an entry count, then for each
     * entry its id count, its key and its ids. Each key gets a fresh list, and a repeated key
     * replaces the earlier list.
     */
    public <T> void readPersistedObjectMap(final ObjectInputStream ois, final Map<String, ArrayList<T>> map, final Queryable<T> database) throws IOException, SQLException
    {
        final int totalCbi = ois.readInt();

        for(int i=0;i<totalCbi;i++)
        {
            final int cbiSize = ois.readInt();
            final String cbiId = ois.readUTF();

            final ArrayList<T> cbis = new ArrayList<T>();

            for (int j=0;j<cbiSize; ++j)
            {
                final String cbiStorageId = ois.readUTF();
                final T tempObj = database.queryForId(cbiStorageId);
                if(tempObj != null)
                    cbis.add(tempObj);
                else
                    DpsLog.e(DpsLogCategory.DATABASE, "Unable to find FolioPart: "+cbiStorageId);
            }
            map.put(cbiId, cbis);
        }
    }

    public String writeObjectMapForPersistence(Map<String, ? extends Collection<? extends Content<?>>> map) throws IOException
    {
        String mapEncodedContent = null;

        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeInt(map.size());

            for (Map.Entry<String, ? extends Collection<? extends Content<?>>> mapEntry: map.entrySet())
            {
                synchronized (mapEntry)
                {
                    Collection<? extends Content<?>> list = mapEntry.getValue();
                    // The size is written before the key, and readPersistedObjectMap reads them in
                    // that same order.
                    oos.writeInt(list.size());
                    oos.writeUTF(mapEntry.getKey());

                    for (Content<?> cb: list)
                    {
                        oos.writeUTF(cb.getLocalStorageId());
                    }
                }
            }

            oos.close();
            mapEncodedContent = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

            baos.close();
        }
        catch (IOException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the collections of content");
        }

        return mapEncodedContent;
    }

    /**
     * Returns the next serialized object, or null when the stream held null or its class cannot be
     * loaded; both cases are only logged.
     */
    public Object readPersistedObject(ObjectInputStream ois) throws IOException
    {
        Object result = null;

        try
        {
            result = ois.readObject();
            if(result == null)
            {
                DpsLog.e(DpsLogCategory.DATABASE, "Read object return null");
            }
        }
        catch (ClassNotFoundException nfe )
        {
            DpsLog.e(DpsLogCategory.DATABASE, "ClassNotFoundException: There was a problem de-serializing the content ");
        }
        return result;
    }

    /**
     * Uses Java serialization, so content and everything it references must be Serializable.
     * Otherwise the NotSerializableException, an IOException, is logged and null is returned.
     */
    public <T>String writeObjectForPersistence(T content) throws IOException
    {
        String encodedContent = null;
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            ObjectOutputStream oos = new ObjectOutputStream(baos);
            oos.writeObject(content);
            oos.close();
            encodedContent = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

            baos.close();
        }
        catch (IOException e)
        {
            DpsLog.e(DpsLogCategory.DATABASE, e, "There was a problem serializing the content");
        }

        return encodedContent;
    }
}
