package org.cytato.serviceplugin;

import java.net.URL;

/**
 *
 * A maven bean describing a wsdl to be translated in stubs with the StubGenMojo
 *
 */
public class Wsdl {
	

	/**
	 * The relative base package to override for this wsdl
	 * 
	 * @parameter
	 */
	private String relativePackage;



	/**
	 * The wsdl file name without extension
	 * 
	 * @parameter required=true
	 */
	private String name;


	/**
	 * The wsdl namespace
	 * 
	 * @parameter required=true
	 */
	private URL namespace;



	/**
	 * Additional mapping for stubgen in a file
	 * 
	 * @parameter 
	 */
	private String additionalMappings;
	
	
	/**
	 * 
	 * @return the override for base package
	 */
	public String getRelativePackage() {
		return relativePackage;
	}
	
	/**
	 * 
	 * @return the wsdl file name without extensions
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * @return the wsdl namespace
	 */
	public URL getNamespace() {
		return namespace;
	}
	
	/**
	 * 
	 * @return the mapping file for stubgen
	 */
	public String getAdditionalMappings() {
		return additionalMappings;
	}
	
	
	
	
	
}
