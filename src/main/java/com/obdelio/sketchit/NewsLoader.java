/*
 * Downloads an XML news feed on a background thread and parses it with SAX into a table of up to
 * 50 items. start2 spawns the thread that calls run, and NewsXmlHandler fills the table. The
 * result is posted through NewsLoaderHandler to NewsCallback.onNewsLoaded with the URL, or null on
 * any failure.
 */
package com.obdelio.sketchit;

import android.os.Handler;
import android.os.Message;

import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

class NewsLoader implements Runnable
{
	String url;
	NewsCallback callback;
	
	public NewsLoader( NewsCallback callback, String url )
	{
		this.callback = callback;
		this.url = url;
	}
	
	public interface NewsCallback
	{
		void onNewsLoaded( final String url, final String[][] news );
	}
	
	/**
	 * Built at construction, so it uses the constructing thread's looper; that thread must have
	 * one for the callback to run there.
	 */
	private Handler handler = new NewsLoaderHandler( this );
	
	@Override
	public void run()
	{
		try
		{
			URL sourceUrl = new URL( this.url );
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// localName is filled in only by a namespace-aware parser
			spf.setNamespaceAware( true );
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// External entities resolve to empty input so the feed cannot pull in other resources
			xr.setEntityResolver( new EntityResolver()
			{
				@Override
				public InputSource resolveEntity( String publicId, String systemId )
				{
					return new InputSource( new StringReader( "" ) );
				}
			} );
			NewsXmlHandler xh = new NewsXmlHandler();
			xr.setContentHandler( xh );
			xr.parse( new InputSource( sourceUrl.openStream() ) );
			// Each row holds language, header, date and text; rows past the last item keep an
			// empty column 0 and null in the others.
			String[][] news = xh.getItems();
			Message msg = handler.obtainMessage();
			msg.obj = news;
			handler.sendMessage( msg );
		}
		catch( Exception e )
		{
			// Any failure, from a malformed URL to an I/O or parse error, is delivered as a null
			// news array.
			Message msg = handler.obtainMessage();
			msg.obj = null;
			handler.sendMessage( msg );
		}
	}
	
	public void start2()
	{
		(new Thread( this )).start();
	}
	
	/**
	 * Collects newsitem elements. Their language, header and date attributes fill columns 0 to 2,
	 * and character data inside text is appended to column 3.
	 */
	public class NewsXmlHandler extends DefaultHandler
	{
		private boolean insideNews = false;
		private boolean insideNewsItem = false;
		private boolean insideText = false;
		private String[][] items;
		/**
		 * Row of the current newsitem; it advances when the item closes, so it also counts the
		 * completed items.
		 */
		private int itemIndex = 0;
		
		public NewsXmlHandler()
		{
			super();
			items = new String[50][4];
		}
		
		public String[][] getItems()
		{
			return items;
		}
		
		@Override
		public void characters( final char[] ch, final int start, final int length ) throws SAXException
		{
			if( insideText && length > 0 )
			{
				String result = new String( ch, start, length );
				// Text can arrive in several chunks, so each chunk has its tabs removed and is
				// appended rather than assigned.
				result = result.replace( "\t", "" );
				items[itemIndex][3] += result;
			}
		}
		
		@Override
		public void endDocument() throws SAXException
		{
		}
		
		@Override
		public void endElement( final String namespaceURI, final String localName, final String qName ) throws SAXException
		{
			if( localName.equals( "news" ) )
			{
				insideNews = false;
			}
			else if( localName.equals( "newsitem" ) )
			{
				insideNewsItem = false;
				// A 51st newsitem would index past the 50 rows in startElement, which aborts the
				// parse and makes run report null.
				itemIndex++;
			}
			else if( localName.equals( "text" ) )
			{
				insideText = false;
			}
		}
		
		@Override
		public void startDocument() throws SAXException
		{
			// The table is reset for every parse, with column 0 set to an empty string in all 50
			// rows.
			items = new String[50][4];
			for( int i = 0; i < items.length; i++ )
			{
				items[i][0] = "";
			}
			itemIndex = 0;
		}
		
		@Override
		public void startElement( final String namespaceURI, final String localName, final String qName, final Attributes atts ) throws SAXException
		{
			if( localName.equals( "news" ) )
			{
				insideNews = true;
			}
			else if( localName.equals( "newsitem" ) )
			{
				insideNewsItem = true;
				// A missing attribute leaves null in that column.
				String language = atts.getValue( "language" );
				String header = atts.getValue( "header" );
				String date = atts.getValue( "date" );
				items[itemIndex][0] = language;
				items[itemIndex][1] = header;
				items[itemIndex][2] = date;
				items[itemIndex][3] = "";
			}
			else if( localName.equals( "text" ) )
			{
				insideText = true;
			}
		}
	}
}
