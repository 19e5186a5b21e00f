/*
 * Maps an XML element for Simple XML: each listed value is an attribute read as a String,
 * including numeric ones like id and ordering, while introtext and snsShare are child elements.
 */
package com.cynerel.ireader.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;

public class Introtext {
	
	@Attribute
	public String author;
	
	@Attribute
	public String cat_id;
	
	
	@Attribute
	public String created;
	
	@Attribute
	public String link_id;
	
	@Attribute
	public String modified;
	
	@Attribute
	public String ordering;
	
	@Attribute
	public String publish_time;
	
	@Attribute
	public String short_subject;
	
	@Attribute
	public String source;
	
	@Attribute
	public String status;
	
	@Attribute
	public String sub_subject;
	
	@Attribute
	public String subject;
	
	@Attribute
	public String tag;
	
	@Attribute
	public String content_type;
	
	@Attribute
	public String template;
	
	@Attribute
	public String media;
	
	@Attribute
	public String display_time;
	
	@Attribute
	public String id;
	
	/**
	 * Under Simple XML's default of required=true, a missing attribute or element makes reading
	 * fail.
	 */
	@Element
	public String introtext;
	
	@Element
	public String snsShare;

}
