package org.cytato.serviceplugin;

/**
 * A set of project-wide constants 
 *
 */
public class Constants {
	/**
	 * 
	 * the name of the bundle containing plugin resources
	 */
	public static String BUILD_RESOURCES_BUNDLE="build-resources.zip";
	
	/**
	 * the default value for the wsdl target path
	 */
	public static String WSDL_TARGET_PATH= "/generated-sources/wsdl";
}
