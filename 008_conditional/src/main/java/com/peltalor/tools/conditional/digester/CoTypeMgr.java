package com.peltalor.tools.conditional.digester;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created single instance holding every order type read from the config directory; the
 * creation check is not synchronised.
 */
public class CoTypeMgr {
	private ArrayList<CoType> coTypes;
	private static CoTypeMgr theOneAndOnly;

	public static CoTypeMgr getInstance() {
		if( theOneAndOnly == null )
			theOneAndOnly = new CoTypeMgr();
		return theOneAndOnly;
	}

	private CoTypeMgr() {
		super();
	}

	public List<CoType> getTypes() {
		// Types are read from disk on the first call only.
		if( coTypes == null )
			initTypes();
		return coTypes;
	}

	// loads every XML order type definition from the config directory
	private void initTypes() {
		
		coTypes = new ArrayList<>();
		// Resolved relative to the package of OrderExec; the directory is only found when that resource
		// sits on the file system, not inside a jar.
		URL url = OrderExec.class.getResource( "../config" );
		File dir;
		try {
			dir = new File( url.toURI() );
		} catch( URISyntaxException | IllegalArgumentException e ) {
			dir = new File( url.getPath() );
		}
		if( dir.isDirectory() ) {
			File[] files = dir.listFiles();
			for( int i = 0; i < files.length; i++ ) {
				if( !files[i].isDirectory() && files[i].getName().endsWith( "xml" ) ) {
					OrderExec orderExec = OrderExec.createOrderExec( files[i] );
					// Files that fail to parse give null and are skipped.
					if( orderExec != null )
						coTypes.add( new CoType( orderExec ) );
				}
			}
		}
	}

}
