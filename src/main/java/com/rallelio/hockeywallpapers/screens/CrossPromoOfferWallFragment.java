/*
 * Loads the offer wall list from an XML file at a URL given in the resources and shows it in a
 * RecyclerView. ParseXmlAsync downloads and SAX-parses the file on a worker thread with
 * XmlContentHandler, then passes the list to an AsyncResponse callback on the main thread. The
 * callback keeps the list, removes this app's own entry, attaches the adapter and sets
 * isOfferWallCreated. A later onCreateView on the same instance then rebuilds the view from the
 * kept list instead of downloading again.
 */
package com.rallelio.hockeywallpapers.screens;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallelio.hockeywallpapers.R;
import com.rallelio.hockeywallpapers.utils.CrossPromoAd;
import com.rallelio.hockeywallpapers.utils.CrossPromoOfferWallAdapter;
import com.rallelio.hockeywallpapers.utils.XmlContentHandler;

import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CrossPromoOfferWallFragment extends Fragment {

    /**
     * Null until the first download finishes; after that it holds the shown list, without this
     * app's own entry.
     */
    private List<CrossPromoAd> crossPromoOfferWall;
    /**
     * Set only inside the download callback, so a view created before the download completes
     * starts another download.
     */
    private boolean isOfferWallCreated = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cross_promo_offer_wall_fragment, null);

        if (!isOfferWallCreated) {
            setUpCrossPromoOfferWall(v);
        } else {
            // A new view of a fragment that has shown the list gets the list it already has.
            RecyclerView rvCAL = v.findViewById(R.id.rv_cross_promo_offer_wall);
            rvCAL.setLayoutManager(new LinearLayoutManager(requireActivity()));
            rvCAL.setAdapter(new CrossPromoOfferWallAdapter(requireActivity(), crossPromoOfferWall));
        }

        return v;
    }

    public static class ParseXmlAsync extends AsyncTask<String, String, String> {

        private String strUrl;
        /**
         * Starts as an empty list, so a failed download or parse still passes an empty list to the
         * callback.
         */
        private List<CrossPromoAd> crossPromoAdList = new ArrayList<>();
        private AsyncResponse mDelegate;

        ParseXmlAsync(String strUrl, AsyncResponse delegate) {
            this.strUrl = strUrl;
            mDelegate = delegate;
        }

        public interface AsyncResponse {
            void processFinish(List<CrossPromoAd> crossPromoAdList);
        }

        @Override
        protected String doInBackground(String... strings) {
            // The try-with-resources closes the network stream after parsing, on success or
            // failure.
            try (InputStream stream = new URL(strUrl).openStream()) {
                InputSource is
                        = new InputSource(stream);

                SAXParserFactory factory
                        = SAXParserFactory.newInstance();
                factory.setNamespaceAware(true);
                SAXParser xmlParser = factory.newSAXParser();
                XMLReader xmlReader
                        = xmlParser.getXMLReader();

                // Never resolve external entities of the downloaded document
                xmlReader.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });

                XmlContentHandler contentHandler
                        = new XmlContentHandler();
                xmlReader.setContentHandler(contentHandler);
                xmlReader.parse(is);

                crossPromoAdList = contentHandler.getCrossPromoOfferWall();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The String result is unused; the outcome is carried in crossPromoAdList.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            // onPostExecute runs on the main thread, so the delegate can update views.
            mDelegate.processFinish(crossPromoAdList);
        }

    }

    private void setUpCrossPromoOfferWall(final View rootView) {
        // requireActivity throws IllegalStateException when the fragment is not attached; that
        // exception is caught below.
        final Context context = requireActivity();

        // Compared without regard to case against each entry's promo link, to find this app in the
        // list.
        final String packageName = context.getPackageName();

        try {
            new ParseXmlAsync(context.getResources().getString(R.string.cross_promo_file_url), new ParseXmlAsync.AsyncResponse() {

                @Override
                public void processFinish(List<CrossPromoAd> crossPromoAdList) {
                    crossPromoOfferWall = crossPromoAdList;

                    RecyclerView rvCAL = rootView.findViewById(R.id.rv_cross_promo_offer_wall);
                    rvCAL.setHasFixedSize(true);
                    rvCAL.setLayoutManager(new LinearLayoutManager(context));

                    // Hide the promo entry of this app itself
                    Iterator<CrossPromoAd> iterator = crossPromoOfferWall.iterator();
                    while (iterator.hasNext()) {
                        // Removing through the iterator, rather than the list, avoids a
                        // ConcurrentModificationException during the scan.
                        if (iterator.next().getPromoLink().equalsIgnoreCase(packageName)) {
                            iterator.remove();
                        }
                    }

                    rvCAL.setAdapter(new CrossPromoOfferWallAdapter(context, crossPromoOfferWall));

                    // Set after the adapter is attached, so the reuse branch in onCreateView sees
                    // a filtered list.
                    isOfferWallCreated = true;
                }
            }).execute();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
