/*
 * Downloads an XML feed from a URL, parses it into a DOM with external entities resolved to empty
 * input, and turns each videoItem element into a VideoItem holding id, title, description, video
 * URL, image URL and date. Results are filed under the caller's integer index: vctrHashTble holds
 * the item vector, and the static chnlHshTble records that a parse for that index got through to
 * the end, which isDataAvailable and getObjectDB check before handing back the vector. Each
 * construction replaces the static table with an empty one, so availability flags recorded through
 * earlier instances are no longer visible. A separate field keeps one BaseAdapter for callers, and
 * nothing in this class calls methods on it.
 */
package com.garridex.televisionlite;

import android.content.Context;
import android.util.Log;
import android.widget.BaseAdapter;

import com.android.AtomOptimize_android.MyDebug;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Parser for vodcast channel feeds.
 */
public class VodcastChannelXmlParser
{
    String TAG = "VodcastChannelXmlParser";
    /**
     * Static and shared by all instances; maps an index to the flag stored at the end of parse,
     * which is always true there, so a key's presence is what marks the data as ready.
     */
    static Hashtable<Integer, Boolean>  chnlHshTble;
    /**
     * Per-instance map from index to the vector built by the last successful parse for that index;
     * a later parse with the same index overwrites the entry.
     */
    Hashtable<Integer, Vector<VideoItem>> vctrHashTble;
    VodcastChannelXmlParser()
    {
        vctrHashTble = new Hashtable<Integer, Vector<VideoItem> >();
        chnlHshTble = new Hashtable<Integer, Boolean>();
    }

    /* Holds channel item data */
    VideoItem videoItem ;
    /**
     * Vector being filled by the current parse; it is replaced before the items are read, then
     * stored under the index.
     */
    Vector<VideoItem> videoItemVctr;
    Context cntx = null;
    /**
     * Reset to false when parse starts and set to true only after every item element has been
     * processed.
     */
    boolean isParsingDone = false;
    /**
     * Held only for callers through the register, get and unregister methods below; parse never
     * reads it.
     */
    BaseAdapter list14adapter = null;

    public void RegisterList14Adapter(BaseAdapter aEffAdapter)
    {
        list14adapter = aEffAdapter;
    }

    public BaseAdapter GetList14Adapter()
    {
        return list14adapter;
    }

    public void UnRegisterList14Adapter()
    {
        list14adapter = null;
    }

    /**
     * Returns false when the table is missing or has no entry. For example, isDataAvailable(3)
     * stays false until a parse(url, 3) call reaches its final store step.
     */
    public static boolean isDataAvailable(int channelId)
    {
        return (chnlHshTble != null && chnlHshTble.containsKey(channelId)) ?
                chnlHshTble.get(channelId) : false;
    }

    /**
     * Returns null unless the index is marked available; otherwise the stored vector, which may be
     * empty when the feed had no videoItem elements.
     */
    public Vector<VideoItem> getObjectDB(int m_channelId)
    {
        Vector<VideoItem> videoItems=null;
        if (isDataAvailable(m_channelId))
        {
            if(MyDebug.debug) Log.i("m_CHANNEL ID IN PARSER IS ", ""+m_channelId);


            // Logs the number of stored indexes, not the number of items for this channel.
            if(MyDebug.debug) Log.i("VECTOR SIZE IS ", ""+vctrHashTble.size());
            videoItems = vctrHashTble.get(m_channelId);
        }
        return videoItems;
    }

    /**
     * Runs the network fetch and the parse on the calling thread. Failures are caught at each
     * stage and only logged in debug builds, so the caller learns of a failure only through
     * isDataAvailable staying false.
     */
    public void parse(String strURL, int VectorIndex )
    {
        if (MyDebug.debug) System.out.println("THE URL TO BE PARSED in VodcastChannelXmlParser IS ->"+strURL);

        URLConnection urlConn = null;
        isParsingDone = false;
        try
        {
            // If opening fails, urlConn stays null; getInputStream below then throws
            // NullPointerException, which the generic catch absorbs, leaving doc null.
            urlConn =  new URL( strURL ).openConnection();
            if(MyDebug.debug) Log.i(TAG," -> OPENED url connection!!!!");
        }
        catch(IOException e)
        {
            if (MyDebug.debug) System.out.println("Exception got at opening connection->"+e);
        }
        Document doc = null;
        try
        {
            if(MyDebug.debug) Log.i(TAG," -> Getting DOM parser properties");
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            if(MyDebug.debug) Log.i(TAG," -> DocumentBuilderFactory.dbf is created");
            // Entity references are kept as nodes in the tree rather than having their replacement
            // text inlined.
            dbf.setExpandEntityReferences(false);
            if(MyDebug.debug) Log.i(TAG," -> dbf.setExpandEntityReferences(false) is called");
            DocumentBuilder db = dbf.newDocumentBuilder();
            // External entities resolve to nothing instead of being fetched
            db.setEntityResolver(new EntityResolver()
            {
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    return new InputSource(new StringReader(""));
                }
            });
            if(MyDebug.debug) Log.i(TAG," -> dbf.newDocumentBuilder() is called");
            InputStream is = urlConn.getInputStream();
            if(is != null)
            {
                if(MyDebug.debug) Log.i(TAG," -> inputstream is not null!!!");
                // The finally closes the stream even when the parser throws, before the exception
                // reaches the catches below.
                try { doc = db.parse(is); } finally { is.close(); }
            }
            else
            {
                if (MyDebug.debug) System.out.println("Inputstream is null!!!");
            }
        }
        catch (IOException ioe)
        {
            if (MyDebug.debug) System.out.println("Got Exception at parsing ->"+ioe);
        }
        catch(ParserConfigurationException pce)
        {
            if (MyDebug.debug) System.out.println("Got ParserConfigurationException ->"+pce);
        }
        catch(SAXException se)
        {
            if (MyDebug.debug) System.out.println("Got SAXException ->"+se);
        }
        catch(Exception e)
        {
            if (MyDebug.debug) Log.i("VodcastChannelXmlParser", "Got exception while parsing!!!"+e);
        }
        if(MyDebug.debug) Log.i(TAG," -> Started getting the elements and its values....");

        try
        {
            // When any earlier step failed, doc is null and this throws; the outer catch then
            // skips the store, so nothing is recorded for the index.
            Element feed = doc.getDocumentElement();
            // Matches videoItem elements at any depth below the root, in document order, not just
            // direct children.
            NodeList nl = feed.getElementsByTagName("videoItem");
            // A fresh vector per parse, so a vector stored earlier under another index is never
            // appended to or stored again, and a feed without items stores an empty one.
            videoItemVctr=new Vector<VideoItem>();
            if(nl!=null && nl.getLength()>0)
            {
                for (int i = 0 ; i < nl.getLength(); i++)
                {
                    // A new object per element; fields whose tags are missing or unreadable keep
                    // whatever defaults VideoItem gives them.
                    videoItem = new VideoItem();

                    Element el = (Element) nl.item(i);
                    // Each field has its own try block so one malformed field does not discard the
                    // others of the same item.
                    try
                    {
                        NodeList nl1 =  el.getElementsByTagName("id");
                        if(nl1!=null && nl1.getLength()>0)
                        {
                            // Only the first id descendant and its first child node are read; an
                            // empty element has no first child, so this throws and m_id is left
                            // unset.
                            String idVal = nl1.item(0).getFirstChild().getNodeValue();
                            if (MyDebug.debug) System.out.println("channel id is->"+idVal);

                            videoItem.m_id = idVal;
                        }
                    }
                    catch(Exception e)
                    {
                        if (MyDebug.debug) System.out.println("Exception got at getting id value:"+e);
                    }
                    try
                    {
                        NodeList nl2 =  el.getElementsByTagName("title");
                        if(nl2!=null && nl2.getLength()>0)
                        {
                            Node ele = nl2.item(0);
                            // An empty title makes getFirstChild return null and throws here,
                            // jumping to the catch at the end of the block, so the loop below
                            // never runs and m_title stays unset.
                            String titleVal = new String(ele.getFirstChild().getNodeValue());
                            if (MyDebug.debug) System.out.println("channel title is->"+titleVal);
                            videoItem.m_title = titleVal;
                        }
                        // Rebuilds the title from all child nodes of each title element, and the
                        // last title element wins. For example, text A followed by a CDATA section
                        // B gives "A" from the line above, then "AB" here.
                        for(int j = 0; nl2!=null && nl2.getLength()>j; j++)
                        {
                            Node ele = nl2.item(j);
                            String titleVal="";
                            try
                            {
                                NodeList nl4 = ele.getChildNodes();
                                for(int k = 0; nl4!=null && nl4.getLength()>k; k++)
                                {
                                    Node ele1 = nl4.item(k);
                                    // A child element has a null node value, so new String throws;
                                    // for A then an element inside the title, the inner catch
                                    // leaves titleVal as "A", and that partial value is still
                                    // assigned below.
                                    titleVal+= new String(ele1.getNodeValue());
                                    if (MyDebug.debug) System.out.println("channel title is->"+ele1.getNodeValue());
                                }
                            }
                            catch(Exception ex)
                            {
                                System.err.println("Exception error :-) :-(" + ex.toString());
                                ex.printStackTrace();
                            }
                            videoItem.m_title = titleVal;
                        }
                    }
                    catch(Exception e)
                    {
                        if (MyDebug.debug) System.out.println("Exception got at getting title value:"+e);
                    }
                    try
                    {

                        NodeList nl3 =  el.getElementsByTagName("description");
                        if(nl3!=null && nl3.getLength()>0)
                        {
                            Node ele = nl3.item(0);
                            // Same pattern as the title: an empty description throws here and
                            // skips the concatenating loop, leaving m_description unset.
                            String descriptionVal = new String(ele.getFirstChild().getNodeValue());
                            if (MyDebug.debug) System.out.println("channel description is->"+descriptionVal);
                            videoItem.m_description = descriptionVal;
                        }
                        // Concatenates every child node of each description element; when several
                        // exist, the last one determines m_description.
                        for(int j = 0; nl3!=null && nl3.getLength()>j; j++)
                        {
                            Node ele = nl3.item(j);
                            String descriptionVal="";
                            try
                            {
                                NodeList nlist = ele.getChildNodes();
                                for(int k = 0; nlist!=null && nlist.getLength()>k; k++)
                                {
                                    Node ele1 = nlist.item(k);
                                    descriptionVal+= new String(ele1.getNodeValue());
                                    if (MyDebug.debug) System.out.println("channel description is->1"+"values==="+ele1.getNodeValue());
                                }
                            }
                            catch(Exception ex)
                            {
                                System.err.println("Exception error :-) :-(" + ex.toString());
                                ex.printStackTrace();
                            }
                            videoItem.m_description = descriptionVal;
                        }
                    }
                    catch(Exception e)
                    {
                        if (MyDebug.debug) System.out.println("Exception got at getting description value:"+e);
                    }
                    try
                    {
                        NodeList nl5 =  el.getElementsByTagName("videoUrl");
                        if(nl5!=null && nl5.getLength()>0)
                        {
                            // Only the first text node of the first videoUrl element is used, so a
                            // URL split across several child nodes is cut short.
                            String videoUrlVal = nl5.item(0).getFirstChild().getNodeValue();
                            if (MyDebug.debug) System.out.println("channel feedUrl is->"+videoUrlVal);
                            videoItem.m_videoUrl = videoUrlVal;
                        }
                    }
                    catch(Exception e)
                    {
                        if (MyDebug.debug) System.out.println("Exception got at getting videoUrl value:"+e);
                    }
                    try
                    {
                        NodeList nl6 =  el.getElementsByTagName("imageUrl");
                        if(nl6!=null && nl6.getLength()>0)
                        {
                            // Same first-child rule as videoUrl; an empty imageUrl leaves
                            // m_imageUrl unset.
                            String imageVal = nl6.item(0).getFirstChild().getNodeValue();
                            if (MyDebug.debug) System.out.println("channel imageUrl is->"+imageVal);
                            videoItem.m_imageUrl = imageVal;
                        }
                    }
                    catch(Exception e)
                    {
                        if (MyDebug.debug) System.out.println("Exception got at getting imageUrl value:"+e);
                    }
                    try
                    {
                        NodeList nl7 =  el.getElementsByTagName("date");
                        if(nl7!=null && nl7.getLength()>0)
                        {
                            // The date is stored as the raw text and is not parsed or checked.
                            String dateVal = nl7.item(0).getFirstChild().getNodeValue();
                            if (MyDebug.debug) System.out.println("channel date is->"+dateVal);
                            videoItem.m_date = dateVal;
                        }

                    }
                    catch(Exception e)
                    {
                        if (MyDebug.debug) System.out.println("Exception got at getting date value:"+e);
                    }
                    if(videoItemVctr!=null)
                    {
                        if (videoItem != null)
                        {
                            videoItemVctr.add(videoItem);
                        }else
                        {
                            if(MyDebug.debug) Log.i("videoItem is", "NULL ,CHECK THE LOGIC !!!");
                        }
                    }
                    else
                    {
                        if(MyDebug.debug) Log.i("videoItemVctr is", "NULL ,CHECK THE LOGIC !!!");
                    }
                }
            }

            //Mark the parsing of data as finished.
            isParsingDone = true;
            // The flag and the vector are stored only when the element loop completes; a feed with
            // no videoItem elements still marks the index available and stores an empty vector.
            chnlHshTble.put(VectorIndex, isParsingDone);
            vctrHashTble.put(VectorIndex, videoItemVctr);
        }
        catch(Exception e)
        {
            if (MyDebug.debug) Log.i("VodcastChannelXmlParser"," Got exception while getting the feedElement :"+e);
        }
    }
}
