package org.cytato.serviceplugin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.project.MavenProject;
import org.codehaus.plexus.util.Expand;
import org.codehaus.plexus.util.IOUtil;

/**
 *
 * AbstractServiceMojo defines the base logic to generate and build cytato wsrf services.
 *
 * It simply unpacks the bundled build resources in a temporary location where they can be used by the implementing classes.
 *
 */
public abstract class AbstractServiceMojo extends AbstractMojo {



	/**
	 * Unpacking is skipped whenever the plugin directory already holds any file, so a partly
	 * unpacked or stale directory is reused as is; it must be emptied by hand to pick up a new
	 * bundle.
	 */
	protected void preparePluginDirectory() throws Exception {
		if (pluginDirectory.exists() && pluginDirectory.listFiles().length > 0) {
			return;
		}
		getLog().info("preparing build resources...");
		// The directory may exist but be empty; only a missing directory is created, and a failed
		// mkdirs stops the build before any copy.
		if (!pluginDirectory.exists()) {
			if (!pluginDirectory.mkdirs()) {
				throw new Exception("Could not create directory " + pluginDirectory.getAbsolutePath());
			}
		}
		try {
			getLog().info("unpacking build resources...");
			// The bundle is first copied from the plugin classpath into the plugin directory, then
			// expanded in place beside it.
			File buildResources=new File(pluginDirectory,Constants.BUILD_RESOURCES_BUNDLE);
			try (InputStream in = this.getClass().getResourceAsStream("/"+Constants.BUILD_RESOURCES_BUNDLE);
					FileOutputStream out = new FileOutputStream(buildResources)) {
				IOUtil.copy(in, out);
			}
			Expand expander=new Expand();
			expander.setSrc(buildResources);
			expander.setDest(pluginDirectory);
			expander.execute();
		} catch (Throwable e) {
			throw new Exception("Error copying build resources in "+pluginDirectory.getAbsolutePath(),e);
		}	
	}
	
	/**
	 * @parameter alias="project" default-value="${project}"
	 * @required
	 * @readonly
	 */
	private MavenProject project;
	
	/**
	 * @parameter default-value="${project.build.directory}/poms/service-plugin"
	 */
	private File pluginDirectory;
	
	
	/**
	 * @parameter default-value="${project.artifactId}"
	 */
	private String serviceId;
	
	
	/**
	 * @return the service id
	 */
	public String getServiceId() {
		return serviceId;
	}
	
	/**
	 * @return the directory where the build resources are unpacked.
	 */
	public File pluginDirectory() {
		return pluginDirectory;
	}
	
	/**
	 * 
	 * a configured reference to the MavenProject object associated to the build
	 * to benefit of any pom parameter
	 * @return the {@link MavenProject} object to build
	 */
	public MavenProject project() {
		return project;
	}

	
	/**
	 * @return build.xml location
	 */
	public File antBuildFile() {
		return  new File(pluginDirectory,"build.xml");
	}
	
	
	/**
	 * 
	 * returns the compile classpath as defined in the project
	 * @return compile classpath
	 * @throws Exception 
	 */
	public String compileClasspath() throws Exception {
		// Every element, including the last, is followed by the platform path separator, so the
		// result ends with a trailing separator; an empty classpath yields an empty string.
		StringBuilder compileClasspath=new StringBuilder();
		for (Object element: project().getCompileClasspathElements()) {
			compileClasspath.append(element).append(File.pathSeparator);
		}
		getLog().info("bulding with classpath: " + compileClasspath.toString());
		return compileClasspath.toString();
	}

}
