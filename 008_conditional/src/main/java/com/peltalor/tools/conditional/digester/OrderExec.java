/*
 * Parses one order type XML file into an OrderExec object graph using Commons Digester. A single
 * static Digester is created and given its rules on first use, then reused for every file. The
 * rules create OrderExec at the ORDEREXEC root, a Parameters child, and Param and TradableParam
 * entries placed directly under it or inside a PARAMSET. They copy XML attributes onto matching
 * bean properties and link each object to its parent through the named setter.
 */
package com.peltalor.tools.conditional.digester;

import java.io.File;
import java.io.IOException;

import org.apache.commons.digester.Digester;
import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class OrderExec {

	/**
	 * Shared by all calls; rules are added only when it is first created.
	 */
	static Digester digester;

	private final static Logger logger = Logger.getLogger( OrderExec.class );
	private Parameters parameters;
	private String name;

	public static OrderExec createOrderExec( File file ) {
		// A missing file throws to the caller. Parse failures below are only logged and yield
		// null, which CoTypeMgr skips.
		if( !file.exists() )
			throw new IllegalArgumentException( "failed to create order exec" );

		if( digester == null ) {
			digester = new Digester();
			digester.setValidating( false );
			addDigesterRules();
		}
		try {
			// The parse result is the object created for the root element, the OrderExec.
			return (OrderExec) digester.parse( file );
		}
		catch( IOException e ) {
			logger.error( "Could not load conditional order exec", e );
		}
		catch( SAXException e ) {
			logger.error( "Could parse XML file ", e );

		}
		return null;
	}

	private static void addDigesterRules() {
		String root = CondUtil.ROOT;
		digester.getEntityResolver();
		// Maps the DTD public identifier to the bundled ordertypes.dtd so DOCTYPE references
		// resolve from the classpath. If getResource returned null here, toString would throw
		// NullPointerException.
		digester.register( "-//Peltalor Dot com", OrderExec.class.getResource( "/com/peltalor/tools/conditional/config/ordertypes.dtd" ).toString() );

		digester.addObjectCreate( root, OrderExec.class );
		// addSetProperties copies each attribute to the setter of the same name, so a name
		// attribute reaches setName.
		digester.addSetProperties( root );

		digester.addObjectCreate( root + "/" + CondUtil.PARAMETERS, Parameters.class );
		digester.addSetNext( root + "/" + CondUtil.PARAMETERS, "setParameters", "com.peltalor.tools.conditional.digester.Parameters" );
		digester.addSetProperties( root + "/" + CondUtil.PARAMETERS );

		digester.addObjectCreate( root + "/" + CondUtil.PARAMETERS + "/" + CondUtil.PARAM, Param.class );
		digester.addObjectCreate( root + "/" + CondUtil.PARAMETERS + "/" + CondUtil.TRADABLE, TradableParam.class );
		digester.addSetProperties( root + "/" + CondUtil.PARAMETERS + "/" + CondUtil.TRADABLE );
		digester.addSetProperties( root + "/" + CondUtil.PARAMETERS + "/" + CondUtil.PARAM );

		// SetNext fires when the element ends and calls the named method on the parent object
		// below it on the stack; here each Param is added to Parameters.
		digester.addSetNext( root + "/" + CondUtil.PARAMETERS + "/" + CondUtil.PARAM, "addParameter",
		        "com.peltalor.tools.conditional.digester.Param" );
		digester.addSetNext( root + "/" + CondUtil.PARAMETERS + "/" + CondUtil.TRADABLE, "setTradable",
		        "com.peltalor.tools.conditional.digester.TradableParam" );

		// Inside a PARAMSET the parent is the ParamSet, so the addParameter and setTradable rules
		// below are called on it rather than on Parameters.
		digester.addObjectCreate( root + "/" + CondUtil.PARAMETERS + "/" + CondUtil.PARAMSET + "/" + CondUtil.PARAM, Param.class );
		digester.addObjectCreate( root + "/" + CondUtil.PARAMETERS + "/" + CondUtil.PARAMSET + "/" + CondUtil.TRADABLE, TradableParam.class );
		digester.addObjectCreate( root + "/" + CondUtil.PARAMETERS + "/" + CondUtil.PARAMSET, ParamSet.class );
		digester.addSetProperties( root + "/" + CondUtil.PARAMETERS + "/" + CondUtil.PARAMSET );
		digester.addSetProperties( root + "/" + CondUtil.PARAMETERS + "/" + CondUtil.PARAMSET + "/" + CondUtil.TRADABLE );
		digester.addSetProperties( root + "/" + CondUtil.PARAMETERS + "/" + CondUtil.PARAMSET + "/" + CondUtil.PARAM );
		// Parameters.setParamSet runs when PARAMSET closes, after the plain PARAMs before it have
		// been added, so paramPos counts how many preceded the set.
		digester.addSetNext( root + "/" + CondUtil.PARAMETERS + "/" + CondUtil.PARAMSET, "setParamSet",
		        "com.peltalor.tools.conditional.digester.ParamSet" );
		digester.addSetNext( root + "/" + CondUtil.PARAMETERS + "/" + CondUtil.PARAMSET + "/" + CondUtil.PARAM, "addParameter",
		        "com.peltalor.tools.conditional.digester.Param" );
		digester.addSetNext( root + "/" + CondUtil.PARAMETERS + "/" + CondUtil.PARAMSET + "/" + CondUtil.TRADABLE, "setTradable",
		        "com.peltalor.tools.conditional.digester.TradableParam" );

	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName( String name ) {
		this.name = name;
	}

	public void setParameters( Parameters p ) {
		this.parameters = p;
	}

	/**
	 * @return the parameters
	 */
	public Parameters getParameters() {
		return parameters;
	}

}
