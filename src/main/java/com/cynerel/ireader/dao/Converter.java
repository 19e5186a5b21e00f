/*
 * Turns XML text from the server into the app's model objects (Content, SimplifyContent,
 * ArticleRelative, Submodule, ContentMedia) using dom4j, and many paths also write those objects
 * to the database through ContentHelper and the caller's DBHelper. List methods parse the whole
 * document, walk its "item" children and pass each element to a per-element converter. That
 * converter first loads the stored row with the element's id, so fields the XML does not carry are
 * kept, then overwrites the fields it reads and saves the row. Detail conversion stores nested
 * parts (relations, medias, submodules) as raw XML strings, which the string-taking parse methods
 * later read back without touching the database. Most failures are caught and printed, so callers
 * get partial lists or null rather than exceptions.
 */
package com.cynerel.ireader.dao;

import android.text.TextUtils;

import com.cynerel.ireader.model.ArticleRelative;
import com.cynerel.ireader.model.CatInfo;
import com.cynerel.ireader.model.Content;
import com.cynerel.ireader.model.ContentMedia;
import com.cynerel.ireader.model.SimplifyContent;
import com.cynerel.ireader.model.Submodule;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Static helpers only, with no shared state; every database write goes through the DBHelper
 * argument the caller supplies.
 */
public class Converter {
	
	/**
	 * Encodes str as GB2312 bytes. Only UnsupportedEncodingException is caught, so a null str
	 * throws NullPointerException to the caller.
	 */
	public static byte[] convertStringToBytes(String str)
	{
		// Returned only when GB2312 is unavailable; a successful encode replaces it with an array
		// sized to the encoded text.
		byte[] byBuffer = new byte[200];
		
		try 
		{
			byBuffer = str.getBytes("gb2312");
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}

		return byBuffer;
	}

	/**
	 * Parses the favourites response, calls deleteUserFavContent, then converts every "item"
	 * through the private converter that forces isFav to "1". A parse or later failure is printed,
	 * and the list built so far, possibly empty, is returned.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<Content> convertMyFavoriteArticleList(String xmlString, DBHelper mDatabaseHelper) 
	{
		ArrayList<Content> list = new ArrayList<Content>();
		
	    try 
	    {  
	        // Parsing comes before deleteUserFavContent, so malformed XML throws here and the
	        // delete is never reached.
	        Document doc = DocumentHelper.parseText(xmlString);  
	  
	        // the server's list is the whole of the favourites: rows no longer on it lose the flag
	        ContentHelper.deleteUserFavContent(mDatabaseHelper);
	        Element rootElt = doc.getRootElement();  
	        
	        Iterator<Element> iter = rootElt.elementIterator("item"); 
	        
	        while (iter.hasNext()) {  
	        	Element recordEle = (Element) iter.next();  
	             
	        	// The private converter returns null when an item fails, and that null is still
	        	// added, so callers can meet null entries.
	        	Content c = convertElementToContent(recordEle, true, mDatabaseHelper);  
	        	
	        	list.add(c);
	        }  
	    } 
	    catch (Exception e) 
	    {
		   e.printStackTrace();  
	    }
	    
	    return list;
	}
	
	// Every article from the favorites list is stored as favorited
	private static Content convertElementToContent(Element recordEle, boolean isFav, DBHelper dbHelper) {
		// Starts from the stored row with the same id, so stored fields the XML lacks, such as
		// full text, survive. Any exception, for example a missing or non-numeric id or cat_id
		// making Integer.valueOf throw NumberFormatException, is printed and null is returned
		// without saving.
		try
		{
		   int id = Integer.valueOf(recordEle.attributeValue("id"));
		   Content c = ContentHelper.getContentFromDatabaseById(id, dbHelper);
		   
		   if( c == null )
		   {
		      c = new Content();
		   }
           
		   c.id = Integer.valueOf(recordEle.attributeValue("id"));                          //文章id   
		   c.cat_id = Integer.valueOf(recordEle.attributeValue("cat_id"));                  //栏目id   
		   c.link_id = recordEle.attributeValue("link_id");
		   c.subject = recordEle.attributeValue("subject");                                 //大标题   
		   c.short_subject = recordEle.attributeValue("short_subject");                     //短标题   
		   c.sub_subject = recordEle.attributeValue("sub_subject");                         //副标题 
		   c.tag = recordEle.attributeValue("tag");                                         //标签        
		   c.source = recordEle.attributeValue("source");                                   //来源    
		   c.author = recordEle.attributeValue("author");                                   //作者   
		   c.status = recordEle.attributeValue("status");
           // ordering is parsed only when present; otherwise the value already on the stored row
           // or the new Content is kept.
           if( !TextUtils.isEmpty( recordEle.attributeValue("ordering") ) )
           {
        	   c.ordering = Integer.valueOf(recordEle.attributeValue("ordering"));          //排序
           }
		   c.created = recordEle.attributeValue("created");                                 //创建时间 
		   c.modified = recordEle.attributeValue("modified");                               //修改时间 
		   c.publish_time = recordEle.attributeValue("publish_time");                       //发布时间   
		   c.content_type = recordEle.attributeValue("content_type");                        
		   c.template = recordEle.attributeValue("template");
		   c.media = recordEle.attributeValue("media");                                     //媒体   
		   c.display_time = recordEle.attributeValue("display_time");                       //显示时间   
		   c.comment_count = recordEle.attributeValue("comment_count");                     //评论数目   
		   c.share_count = recordEle.attributeValue("share_count");                         //转发数目   
		   c.isFav = "1";                                                                   //是否收藏    
		   c.author_avatar = recordEle.attributeValue("author_avatar");                     //作者头像   

		   // introtext is a child element, not an attribute; an absent one gives an empty string
		   // rather than null.
		   Element introtextEle = recordEle.element("introtext");
		   c.introtext = introtextEle != null ? introtextEle.getStringValue() : "";         //介绍   
		   
		   // Always saved here, unlike the public overload, which saves only when asked.
		   ContentHelper.createOrUpdateContentToDatabase(c, dbHelper);
		   
		   return c;
		}
		catch( Exception e )
		{
		   e.printStackTrace();
		}
		
		return null;
	}

	/**
	 * Converts each "item" with the public per-element converter, passing fetchId and save
	 * through, and deletes nothing first. That converter catches nothing, so one bad item ends the
	 * loop and the items converted before it are returned.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<Content> convertXMLStringToContentList(final String xmlString, String fetchId, Boolean save, DBHelper mDatabaseHelper) 
	{
		ArrayList<Content> list = new ArrayList<Content>();
		
	    try 
	    {  
	        Document doc = DocumentHelper.parseText(xmlString);  
	  
	        Element rootElt = doc.getRootElement();  
	        
	        Iterator<Element> iter = rootElt.elementIterator("item"); 
	        
	        while (iter.hasNext()) {  
	        	Element recordEle = (Element) iter.next();  
	             
	        	Content c = convertElementToContent(recordEle, fetchId, save, mDatabaseHelper);  
	        	
	        	list.add(c);
	        }  
	    } 
	    catch (Exception e) 
	    {
		   e.printStackTrace();  
	    }
	    
	    return list;
	}

	/**
	 * Parses category list XML into SimplifyContent objects. With isSave,
	 * ContentHelper.deleteByCatid runs for fetchId only after the text has parsed, so malformed
	 * XML never reaches it. Each item converter catches its own errors, so the loop always runs to
	 * the end.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<SimplifyContent> convertXMLStringToArticleList( final String fetchId, final String xmlString, boolean isSave, boolean isHomePage, DBHelper dbHelper ) 
	{
		ArrayList<SimplifyContent> list = new ArrayList<SimplifyContent>();
		
	    try 
	    {  
	        Document doc = DocumentHelper.parseText(xmlString);  
	        
	        if( isSave )
	        {
	           ContentHelper.deleteByCatid( fetchId, dbHelper );
	        }
	  
	        Element rootElt = doc.getRootElement();  
	        
	        Iterator<Element> iter = rootElt.elementIterator("item"); 
	        
	        while (iter.hasNext()) 
	        {  
	        	Element recordEle = (Element) iter.next();  
	             
	        	// The converter returns null or a half-filled object on failure, and either is
	        	// added as is.
	        	SimplifyContent c = convertElementToSimplifyContent(fetchId, recordEle, isSave, isHomePage, dbHelper);
	        	
	        	list.add(c);
	        }  
	    } 
	    catch (Exception e) 
	    {
		   e.printStackTrace();  
	    }
	    
	    return list;
	}

	/**
	 * Merges one list item into the stored SimplifyContent for its id, or into a new one. cat_id
	 * comes from fetchId, not from the element. Any exception is printed and whatever c holds is
	 * returned: null if the id failed to parse, otherwise an object filled up to the failing field
	 * and not saved, because saving is the last step.
	 */
	@SuppressWarnings("unchecked")
	public static SimplifyContent convertElementToSimplifyContent(String fetchId, Element recordEle, boolean isSave, boolean isHomePage, DBHelper dbHelper) {
		SimplifyContent c = null;
		try
		{
		    int id = Integer.valueOf(recordEle.attributeValue("id"));
		    String modified =  recordEle.attributeValue("modified");
			c = ContentHelper.getSimplifyContentFromDatabaseById(id, dbHelper);
			
			if( c == null )
			{
				c = new SimplifyContent();
			}
			
			c.modified = modified;
		    c.cat_id = fetchId;                                  //栏目id   
		    c.id = id;                          //文章id   
		    c.link_id = recordEle.attributeValue("link_id"); 
		    c.short_subject = recordEle.attributeValue("short_subject");    //短标题  
		    c.publish_time = recordEle.attributeValue("publish_time");      //发布时间 
		    c.content_type = recordEle.attributeValue("content_type");                       
		    c.template = recordEle.attributeValue("template");
		    c.media = recordEle.attributeValue("media");                    //媒体
		    // On the home page, image collections list their images joined with '#'
		    if( c.content_type.equals("1") && isHomePage )
		    {
		    	Iterator<Element> iter = recordEle.element("abstract_medias").elementIterator("item");
		    	StringBuffer sb = new StringBuffer();
		    	
		    	while( iter.hasNext() )
		    	{
		    		sb.append( iter.next().attributeValue("path") ).append("#");
		    	}
		    	
		    	c.media = sb.toString();
		    }
            // Numeric attributes are parsed only when non-empty, so an absent one keeps the stored
            // or default value. A non-numeric one throws, which ends the conversion through the
            // catch.
            if( !TextUtils.isEmpty( recordEle.attributeValue("ordering") ) )
            {
			    c.ordering = Integer.valueOf(recordEle.attributeValue("ordering"));          //排序
            }
		    c.source = recordEle.attributeValue("source");                      //来源     
		    Element introtextEle = recordEle.element("introtext");
		    c.introtext = introtextEle != null ? introtextEle.getStringValue() : "";                         //介绍
		    c.tag = recordEle.attributeValue("tag");                            //标签 
		    if( !TextUtils.isEmpty( recordEle.attributeValue("comment_count") ) )
            {
			   c.comment_count = Integer.valueOf(recordEle.attributeValue("comment_count"));        //评论数目 
            }
            if( !TextUtils.isEmpty( recordEle.attributeValue("share_count") ) )
            {
			   c.share_count = Integer.valueOf(recordEle.attributeValue("share_count"));       //转发数目
            }
            if( !TextUtils.isEmpty( recordEle.attributeValue("is_fav") ) )
            {
		       c.isFav = Integer.valueOf(recordEle.attributeValue("is_fav"));      //是否收藏
            }
            if( !TextUtils.isEmpty( recordEle.attributeValue("is_digg") ) )
            {
		       c.isDigg = Integer.valueOf(recordEle.attributeValue("is_digg"));  //是否点过
            }
            if( !TextUtils.isEmpty( recordEle.attributeValue("ding_count") ) )
            {
		       c.ding_count = Integer.valueOf(recordEle.attributeValue("ding_count")); //顶数
            }
		    c.author_avatar = recordEle.attributeValue("author_avatar");	// 作者头像
		    // With isSave the row is written first, then a CatInfo tying fetchId to this id with
		    // the parsed ordering, which places the article in the fetched category.
		    if( isSave )
		    {
			   ContentHelper.createOrUpdateSimplifyContentToDB(c, dbHelper);
			   CatInfo ci = new CatInfo();
			   ci.catId = fetchId;
			   ci.contentId = c.id;
			   ci.ordering = c.ordering;
			   ContentHelper.saveCatInfoToDatabase(ci, dbHelper);
		    }
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		return c;
	}

	/**
	 * Public per-element converter with no try/catch: a missing id, cat_id or snsShare child
	 * throws to the caller. Articles whose stored modified string equals the incoming one take a
	 * short path that touches only the category link. Otherwise every listed field is overwritten
	 * and, with save, the row and its CatInfo are written.
	 */
	public static Content convertElementToContent(Element recordEle, String fetchId, Boolean save, DBHelper mDBHelper) 
	{
		String id = recordEle.attributeValue("id"); 
		String modified = recordEle.attributeValue("modified");
		
		Content c = ContentHelper.getContentFromDatabaseById(Integer.valueOf(id), mDBHelper);

		if( c == null ) 
		{
		   c = new Content();
		}
		else
		{
			// Unchanged article: only refresh its category link and ordering
			if ( c.modified.compareTo(modified) == 0 )
			{
			   CatInfo ci = new CatInfo();
			   ci.catId = fetchId;
			   ci.contentId = c.id;
	           // In the unchanged path ci.ordering is set only when the attribute is present;
	           // otherwise CatInfo keeps its default. The new ordering on c is not written to the
	           // content row here, only to CatInfo.
	           if( !TextUtils.isEmpty( recordEle.attributeValue("ordering") ) )
	           {
	        	   c.ordering = Integer.valueOf(recordEle.attributeValue("ordering"));          //排序
	           
	        	   ci.ordering = c.ordering;
	           }
	           
			   if( save )
			   {
			      ContentHelper.saveCatInfoToDatabase(ci, mDBHelper);
			   }
			   return c;
			}
			else
			{
				// A changed article has its stored full text cleared, because it belonged to the
				// older modified value and this method reads no new one.
				c.fulltext = null;
			}
		}
		
		c.id = Integer.valueOf(recordEle.attributeValue("id"));                          //文章id   
		c.cat_id = Integer.valueOf(recordEle.attributeValue("cat_id"));                  //栏目id   
		c.link_id = recordEle.attributeValue("link_id");
		c.subject = recordEle.attributeValue("subject");                                 //大标题   
		c.short_subject = recordEle.attributeValue("short_subject");                     //短标题   
		c.sub_subject = recordEle.attributeValue("sub_subject");                         //副标题 
		c.tag = recordEle.attributeValue("tag");                                         //标签        
		c.source = recordEle.attributeValue("source");                                   //来源    
		c.author = recordEle.attributeValue("author");                                   //作者   
		c.status = recordEle.attributeValue("status");
        if( !TextUtils.isEmpty( recordEle.attributeValue("ordering") ) )
        {
     	   c.ordering = Integer.valueOf(recordEle.attributeValue("ordering"));          //排序
        }
		c.created = recordEle.attributeValue("created");                                 //创建时间 
		c.modified = modified;                               //修改时间 
		c.publish_time = recordEle.attributeValue("publish_time");                       //发布时间   
		c.content_type = recordEle.attributeValue("content_type");                        
		c.template = recordEle.attributeValue("template");
		c.media = recordEle.attributeValue("media");                                     //媒体   
		c.display_time = recordEle.attributeValue("display_time");                       //显示时间   
		// "false" maps to 0 and "true" to 1. Any other value, or no attribute, leaves isHot as
		// stored.
		String isHot = recordEle.attributeValue("is_hot");
		if("false".equals(isHot)){
			c.isHot = 0;
		}else if("true".equals(isHot)){
			c.isHot = 1;
		}
		
		Element introtextEle = recordEle.element("introtext");
		c.introtext = introtextEle != null ? introtextEle.getStringValue() : "";
		
		Element snsShareEle = recordEle.element("snsShare");
		c.url = snsShareEle.attributeValue("url");
		
		c.comment_count = recordEle.attributeValue("comment_count");                     //评论数目   
		c.share_count = recordEle.attributeValue("share_count");                         //转发数目   
		// isFav here is copied straight from the XML, unlike the favourites path, which forces
		// "1".
		c.isFav = recordEle.attributeValue("is_fav");                                   //是否收藏    
		c.author_avatar = recordEle.attributeValue("author_avatar");                     //作者头像   		
        // Content is written before CatInfo. With save false, the merged object is returned and
        // nothing is stored.
        if( save )
        {
           ContentHelper.createOrUpdateContentToDatabase(c, mDBHelper);
	       CatInfo ci = new CatInfo();
	       ci.catId = fetchId;
	       ci.contentId = c.id;
	       ci.ordering = c.ordering;
	       ContentHelper.saveCatInfoToDatabase(ci, mDBHelper);
        }
		   
		return c;
	}

	/**
	 * Merges an article detail element into the stored Content for its id, or into a new one, and
	 * always saves it. Each related article is also saved on its own. Relations, medias and
	 * submodules are kept as XML strings that getRelativeArtcleFromParseXMl,
	 * getArtcleFromParseXMl, getContentMediaList and getSubmodulesFromParseXml(String) can parse
	 * back later.
	 */
	@SuppressWarnings("unchecked")
	public static Content convertDetailToContent(Element recordEle, DBHelper mDatabaseHelper, boolean isFav) 
	{
		Content c = null;
		
		String id = recordEle.attributeValue("id");
		
		// An empty id only skips the lookup. The Integer.valueOf call after it still runs and
		// throws, uncaught, when the id is missing.
		if( !TextUtils.isEmpty(id) )
		{
		   c = ContentHelper.getContentFromDatabaseById(Integer.valueOf(id), mDatabaseHelper);
		}
		
		if( c == null )
		{
		   c = new Content();
		}
		
		c.id = Integer.valueOf(recordEle.attributeValue("id")); 
		c.media = recordEle.attributeValue("media");
		c.author = recordEle.attributeValue("author");
		c.content_type = recordEle.attributeValue("content_type");
		c.created = recordEle.attributeValue("created");
		c.link_id = recordEle.attributeValue("link_id");
		c.modified = recordEle.attributeValue("modified");
		c.publish_time = recordEle.attributeValue("publish_time");
		c.short_subject = recordEle.attributeValue("short_subject");
		c.source = recordEle.attributeValue("source");
		c.status = recordEle.attributeValue("status");
		c.sub_subject = recordEle.attributeValue("sub_subject");
		c.subject = recordEle.attributeValue("subject");
		c.tag = recordEle.attributeValue("tag");
		c.template = recordEle.attributeValue("template");
		c.comment_count = recordEle.attributeValue("comment_count");
		c.share_count = recordEle.attributeValue("share_count");
		c.sourceId = recordEle.attributeValue("source_id");
		c.isFav = recordEle.attributeValue("is_fav");
		c.author_avatar = recordEle.attributeValue("author_avatar");
		// The attribute is "isDigg" in camel case here, while list items use "is_digg". Absent
		// means 0.
		if(recordEle.attributeValue("isDigg")==null){
			c.isDigg = 0;
		}else{
			c.isDigg = Integer.valueOf(recordEle.attributeValue("isDigg"));
		}
		c.ding_count = recordEle.attributeValue("ding_count");
		c.content_network_editor = recordEle.attributeValue("content_network_editor");
		c.content_charge_editor = recordEle.attributeValue("content_charge_editor");
		Element introtextEle = recordEle.element("introtext"); 
		c.introtext = introtextEle != null ? introtextEle.getStringValue() : "";                                         //介绍
		
		
		Element relationsEle = recordEle.element("content_relations");
        
		if( relationsEle != null ) 
		{
	        // The related articles are stored one by one here, but this loop builds no list;
	        // getRelationOfArticle returns the same data as a list.
	        Iterator<Element> iter = relationsEle.elementIterator("rel_content"); 
	        
	        while (iter.hasNext()) 
	        {  
	        	Element rel_contentEle = (Element) iter.next();  
	        	
	        	ArticleRelative domain = new ArticleRelative();
	        	
	        	domain.setContentId(Integer.valueOf(rel_contentEle.attributeValue("id")));
	        	domain.setShort_subject(rel_contentEle.attributeValue("short_subject"));
	        	// For related articles introtext is an attribute of rel_content, not a child
	        	// element as on the article itself.
	        	domain.setIntroduce( rel_contentEle.attribute("introtext").getStringValue() );
	        	domain.setPublish_time(rel_contentEle.attributeValue("publish_time"));
	        	// The media path is prefixed with the fixed media base address and, unlike
	        	// getRelationOfArticle, given no size suffix.
	        	domain.setImgUrl("http://images.cynerel.com/medias/" + rel_contentEle.attribute("media").getStringValue());
	        	
	        	ContentHelper.createOrUpdateRelativeContent(domain, mDatabaseHelper);
	        }  
	    	
		}
        
		// The whole content_relations subtree is stored as XML text so the relation parsers can
		// rebuild it without a new request.
		c.content_relations = relationsEle != null ? relationsEle.asXML() : null;
		
		Element mediasEle = recordEle.element("content_medias");
		// The content_medias XML stored here has the root and "media" children that
		// getContentMediaList expects.
		c.content_medias = mediasEle.asXML();
	
		Element fulltextEle = recordEle.element("fulltext"); 
		
		// An absent fulltext becomes null, not an empty string as introtext does.
		c.fulltext = fulltextEle != null ? fulltextEle.getStringValue() : null;                                         //全文
		Element snsShareEle = recordEle.element("snsShare");
		c.url = snsShareEle.attributeValue("url");	
		
		Element submodules = recordEle.element("submodules");
        // Without a submodules child, the stored value is kept instead of being cleared.
        if(submodules!=null){
     	   c.submodules = submodules.asXML();
        }
		   
        // isFav true marks the row as favoured and synced with the string "true". False leaves
        // both fields as stored.
        if(isFav==true){
        	c.isFavor = String.valueOf(true);
        	c.isSyn = String.valueOf(true);
        }
		
		ContentHelper.createOrUpdateContentToDatabase(c, mDatabaseHelper);
		
		return c;
	}

	/**
	 * A missing submodules child gives an empty list, since parseSubmodules accepts null.
	 */
	public static List<Submodule> getSubmodulesFromParseXml(Element recordEle){
		Element submodules = recordEle.element("submodules");
		List<Submodule> submodulesList = parseSubmodules(submodules);
		return submodulesList;
	}
	
	/**
	 * Builds Submodule objects from "submodule" children, each holding its id, title and the
	 * Content items made by parseContentElement from its "content" children. Nothing is read from
	 * or written to the database, and a null element gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	public static List<Submodule> parseSubmodules(Element submodules) {
		List<Submodule> submodulesList = new ArrayList<Submodule>();
		if(submodules != null){
			Iterator<Element> iter = submodules.elementIterator("submodule"); 
			while(iter.hasNext()){
				Element submoduleElement = (Element) iter.next(); 
				com.cynerel.ireader.model.Submodule submodule = new Submodule();
				submodule.setId(submoduleElement.attributeValue("id"));
				submodule.setTitle(submoduleElement.attributeValue("title"));
				Iterator<Element> iter2 = submoduleElement.elementIterator("content"); 
				while(iter2.hasNext()){
					Element contentElement = (Element) iter2.next();
					Content content = parseContentElement(contentElement);
					submodule.getContents().add(content);
				}
				submodulesList.add(submodule);
			}
		}
		return submodulesList;
	}

	/**
	 * Parses the submodules XML stored by convertDetailToContent and treats its root as the
	 * submodules element. Null input or a parse failure gives null, never an empty list.
	 */
	public static List<Submodule> getSubmodulesFromParseXml(String contentXML) {
		if(contentXML != null){
		Document doc;
		try {
			doc = DocumentHelper.parseText(contentXML);

		Element relationsEle = doc.getRootElement();
		List<Submodule> submodulesList = parseSubmodules(relationsEle);
		return submodulesList;
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static Content parseContentElement(Element contentElement) {
			com.cynerel.ireader.model.Content content = new Content();
			content.setId(Integer.valueOf(contentElement.attributeValue("id")));
			content.setLink_id(contentElement.attributeValue("link_id"));
			if(TextUtils.isEmpty(contentElement.attributeValue("media"))){
				content.setMedia("");
			}else{
			content.setMedia("http://images.cynerel.com/medias/" +contentElement.attributeValue("media"));
			}
			content.setSubject(contentElement.attributeValue("subject"));
			content.setShort_subject(contentElement.attributeValue("short_subject"));
			content.setSource(contentElement.attributeValue("source"));
			content.setAuthor(contentElement.attributeValue("author"));
			content.setContent_type(contentElement.attributeValue("content_type"));
			content.setCommentCount(contentElement.attributeValue("comment_count"));
			content.setShare_count(contentElement.attributeValue("share_count"));
			content.setCreated(contentElement.attributeValue("created"));
			content.setModified(contentElement.attributeValue("modified"));
			content.setPublish_time(contentElement.attributeValue("publish_time"));
			// Image URLs, kept both as a list and as a comma-separated string
			Iterator<Element> iter = contentElement.elementIterator("media_list");
			StringBuffer sb = new StringBuffer();
			List<String> medias = new ArrayList<String>();
			// Each "media_list" child adds one prefixed URL, read from its "medias" attribute. Two
			// children with "x" and "y" give the string "<base>x,<base>y" once the trailing comma
			// is removed, and the list holds both URLs.
			while(iter.hasNext()){
				Element mediasEle = (Element) iter.next();
				String media = "http://images.cynerel.com/medias/" + mediasEle.attributeValue("medias");
				sb.append(media).append(",");
				medias.add(media);
			}
			// Only the last comma is removed. With no media_list children the buffer is empty and
			// the string stays "".
			if(sb.toString().contains(",")){
				sb.deleteCharAt(sb.lastIndexOf(","));
			}
			content.setMediasArrayStr(sb.toString() );
			content.setMedias(medias);
			return content;
		}

	/**
	 * Joins each item's getJsonStringWithoutFullText output with commas inside brackets. Two items
	 * give "[a,b]", an empty list gives "[]", and a null list throws.
	 */
	public static String convertContentListToJsonString(List<Content> list) 
	{
		StringBuilder s = new StringBuilder();
		
		s.append("[");
		
		for( int i=0; i<list.size(); i++ )
		{
			s.append( list.get(i).getJsonStringWithoutFullText() );
			
			if( i != list.size() -1 )
			{
				s.append(",");
			}
		}
		
		s.append("]");
		
		return s.toString();
	}
	@SuppressWarnings("unchecked")
	public static List<ArticleRelative> getRelationOfArticle(Element recordEle, DBHelper mDatabaseHelper){
		List<ArticleRelative> list = new ArrayList<ArticleRelative>();
		Element relationsEle = recordEle.element("content_relations");
        
		if( relationsEle != null ) 
		{
	        Iterator<Element> iter = relationsEle.elementIterator("rel_content"); 
	        
	        while (iter.hasNext()) 
	        {  
	        	Element rel_contentEle = (Element) iter.next();  
	        	
	        	ArticleRelative domain = new ArticleRelative();
	        	
	        	domain.setContentId(Integer.valueOf(rel_contentEle.attributeValue("id")));
	        	domain.setShort_subject(rel_contentEle.attributeValue("short_subject"));
	        	domain.setIntroduce( rel_contentEle.attribute("introtext").getStringValue() );
	        	domain.setPublish_time(rel_contentEle.attributeValue("publish_time"));
	        	if(TextUtils.isEmpty( rel_contentEle.attributeValue("media") )){
	        		domain.setImgUrl(null);
				}
				else {
					domain.setImgUrl("http://images.cynerel.com/medias/"+ rel_contentEle.attribute("media").getStringValue()+"@250x167");
				}
	        	ContentHelper.createOrUpdateRelativeContent(domain, mDatabaseHelper);
				list.add(domain);
	        }  
		}

		return list;
	}
	/**
	 * Reads relations XML stored by convertDetailToContent and returns only the first related
	 * article, without writing to the database. Null input, a parse failure or no rel_content
	 * children give null.
	 */
	@SuppressWarnings("unchecked")
	public static ArticleRelative getArtcleFromParseXMl(String content_rationsXML){
		ArticleRelative articleRelative = null;
		if(content_rationsXML != null){
			List<ArticleRelative> list = new ArrayList<ArticleRelative>();
			Document doc;
			try {
				doc = DocumentHelper.parseText(content_rationsXML);
	
				Element relationsEle = doc.getRootElement();
				if( relationsEle != null ) 
				{
					Iterator<Element> iter = relationsEle.elementIterator("rel_content"); 
					
					while (iter.hasNext()) 
					{  
						Element rel_contentEle = (Element) iter.next();  
						
						ArticleRelative domain = new ArticleRelative();
						
						domain.setContentId(Integer.valueOf(rel_contentEle.attributeValue("id")));
						domain.setShort_subject(rel_contentEle.attributeValue("short_subject"));
						domain.setIntroduce( rel_contentEle.attribute("introtext").getStringValue() );
						domain.setPublish_time(rel_contentEle.attributeValue("publish_time"));
						if(TextUtils.isEmpty( rel_contentEle.attributeValue("media") )){
							domain.setImgUrl(null);
						}
						else {
							domain.setImgUrl("http://images.cynerel.com/medias/"+ rel_contentEle.attribute("media").getStringValue()+"@250x167");
						}
						list.add(domain);
					}  
				}
			} catch (DocumentException e) {
				e.printStackTrace();
			}
			// A DocumentException can only come from parseText, before any entry is added, so the
			// list is empty after the catch.
			if(list.size()!=0){
				articleRelative = list.get(0);
			}
		}
		
		
		return articleRelative;
	}
	/**
	 * Like getArtcleFromParseXMl but returns every related article. Null input, a parse failure
	 * and an empty result all give null, never an empty list.
	 */
	@SuppressWarnings("unchecked")
	public static List<ArticleRelative> getRelativeArtcleFromParseXMl(String content_rationsXML){
		List<ArticleRelative> list = null;
		if(content_rationsXML == null){
			return list;
		}
		list = new ArrayList<ArticleRelative>();
		Document doc;
		try {
			doc = DocumentHelper.parseText(content_rationsXML);

			Element relationsEle = doc.getRootElement();
			if( relationsEle != null ) 
			{
				Iterator<Element> iter = relationsEle.elementIterator("rel_content"); 
				
				while (iter.hasNext()) 
				{  
					Element rel_contentEle = (Element) iter.next();  
					
					ArticleRelative domain = new ArticleRelative();
					
					domain.setContentId(Integer.valueOf(rel_contentEle.attributeValue("id")));
					domain.setShort_subject(rel_contentEle.attributeValue("short_subject"));
					domain.setIntroduce( rel_contentEle.attribute("introtext").getStringValue() );
					domain.setPublish_time(rel_contentEle.attributeValue("publish_time"));
					if(TextUtils.isEmpty( rel_contentEle.attributeValue("media") )){
						domain.setImgUrl(null);
					}
					else {
						domain.setImgUrl("http://images.cynerel.com/medias/"+ rel_contentEle.attribute("media").getStringValue()+"@250x167");
					}
					list.add(domain);
				}  
			}
		} catch (DocumentException e) {
			e.printStackTrace();
		}
		if(list.size()==0){
			list = null;
		}
		return list;
	}
	/**
	 * Returns the raw attribute, null when absent.
	 */
	public static String getCommentNum(Element recodeEle){
		return recodeEle.attributeValue("comment_count");
	}
	/**
	 * An absent isDigg counts as 0. A non-numeric value throws NumberFormatException to the
	 * caller.
	 */
	public static int getDiggStatus(Element recodeEle){
		if(recodeEle.attributeValue("isDigg")==null){
			return 0;
		}else{
			return Integer.valueOf(recodeEle.attributeValue("isDigg"));
		}
	}
	public static String getDiggNum(Element recodeEle){
		return recodeEle.attributeValue("ding_count");
	}
	public static String getShareNum(Element recodeEle){
		return recodeEle.attributeValue("share_count");
	}
	public static String getFavStatus(Element reElement){
		return reElement.attributeValue("is_fav");
	}
	/**
	 * Prefixes the media attribute with the base address, with no size suffix.
	 */
	public static String getArticleImg(Element recodeEle){
		String imgStr = recodeEle.attributeValue("media");
		return "http://images.cynerel.com/medias/" +imgStr;
	}
	
	@SuppressWarnings("unchecked")
	public static List<ContentMedia> getContentMediaList(String recordEle){
		if(!TextUtils.isEmpty(recordEle)){
			List<ContentMedia> list = new ArrayList<ContentMedia>();
			Document doc;
			try {
				doc = DocumentHelper.parseText(recordEle);
	
				Element mediasEle = doc.getRootElement();
				if( mediasEle != null ) 
				{
					Iterator<Element> iter = mediasEle.elementIterator("media"); 
					
					while (iter.hasNext()) 
					{  
						Element rel_contentEle = (Element) iter.next();  
						
						ContentMedia contentMedia = new ContentMedia();
						contentMedia.setFile_path("http://images.cynerel.com/medias/"+ rel_contentEle.attributeValue("file_path")+"@660x440");
						contentMedia.setAuthor(rel_contentEle.attributeValue("description"));
						contentMedia.setAuthor(rel_contentEle.attributeValue("author"));
						list.add(contentMedia);
					}  
				}
				return list;
			} catch (DocumentException e) {
				e.printStackTrace();
			}
				
		}
		return null;
	}
}
