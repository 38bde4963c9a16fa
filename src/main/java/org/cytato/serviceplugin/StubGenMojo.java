package org.cytato.serviceplugin;

import java.io.File;
import java.io.IOException;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.codehaus.plexus.util.FileUtils;

/**
 * 
 * StubGenMojo executes stub code generation based on plugin configuration.
 * 
 * @goal stubgen
 * @phase generate-sources
 * @requiresDependencyResolution compile
 */
public class StubGenMojo extends AbstractServiceMojo {

	/**
	 * Location of wsdl definition
	 * 
	 * @parameter default-value="${basedir}/src/main/resources"
	 */
	private File wsdlDirectory;

	/**
	 * Output directory for generated stubs. Included as a source in current
	 * project.
	 * 
	 * @parameter default-value="${basedir}/src/generated/java"
	 */
	private File outputDirectory;

	/**
	 * The wsdl directory or {@link Constants#WSDL_TARGET_PATH} by default
	 * 
	 * @parameter default-value="${basedir}/target/generated-sources/wsdl"
	 */
	private File wsdlOutputDirectory;

	/**
	 * Wsdl definitions to be translated in classes
	 * 
	 * @parameter
	 * @required
	 */
	private Wsdl[] wsdls;

	/**
	 * The base package to override
	 * 
	 * @parameter default-value="${project.groupId}.stubs"
	 */
	private String basePackage;

	/**
	 * The stale file to manage changed state
	 * 
	 * @parameter default-value="${project.build.directory}/working/generator-stale"
	 */
	private File staleFile;

	/**
	 * Executes stub generation
	 * 
	 */
	public void execute() throws MojoExecutionException {
		getLog().info("adding source folder " + outputDirectory.getAbsolutePath());
		project().addCompileSourceRoot(outputDirectory.getAbsolutePath());
		// Generation runs only when the stale flag file is missing or some listed wsdl is newer
		// than it; otherwise the stubs of the last run are compiled as they are.
		if (!isOutputStale()) {
			getLog().info("skipping stub generation, schemas have not changed");
			return;
		}
		try {
			preparePluginDirectory();

			if (!outputDirectory.exists()) {
				if (!outputDirectory.mkdirs()) {
					throw new Exception("Could not create directory " + outputDirectory.getAbsolutePath());
				}
			}

			File buildFile = antBuildFile();
			if (wsdls.length == 0)
				throw new MojoExecutionException("No WSDL specified in plugin configuration");

			String compileClasspath = compileClasspath();

			// The output directory is emptied once before the loop so every wsdl adds its stubs to
			// a clean tree.
			FileUtils.cleanDirectory(outputDirectory);

			for (Wsdl wsdl : wsdls) {
				// A fresh Ant project per wsdl keeps properties from one wsdl from leaking into
				// the next, since Ant properties cannot be changed once set.
				Project antproject = new Project();
				antproject.setBaseDir(pluginDirectory());			
				antproject.setProperty("maven.compile.classpath", compileClasspath);
				antproject.setProperty("project.dir", project().getBasedir().getAbsolutePath());
				String targetDir = project().getBuild().getDirectory();
				antproject.setProperty("target.dir", targetDir);
				antproject.setProperty("wsdl.dir", wsdlDirectory.getAbsolutePath());
				antproject.setProperty("wsdl.target.dir", wsdlOutputDirectory.getAbsolutePath());
				antproject.setProperty("service.id", getServiceId());
				antproject.setProperty("stubs.dir", outputDirectory.getAbsolutePath());
				antproject.setProperty("wsdl", wsdl.getName());
				antproject.setProperty("namespace", wsdl.getNamespace().toExternalForm());
				// A blank value or the literal text null counts as no mapping, and the property is
				// left unset.
				if (wsdl.getAdditionalMappings()!=null && !wsdl.getAdditionalMappings().isEmpty() && wsdl.getAdditionalMappings().compareTo("null")!=0) 
					antproject.setProperty("additionalMappings", wsdl.getAdditionalMappings());
				// Without a relative package the stubs go under basePackage.stubs, for example
				// org.example.stubs.stubs with the default base.
				String relativePackage=wsdl.getRelativePackage()==null?"stubs":wsdl.getRelativePackage();
				antproject.setProperty("package", basePackage + "." + relativePackage);
				antproject.init();

				DefaultLogger consoleLogger = new DefaultLogger();
				consoleLogger.setErrorPrintStream(System.err);
				consoleLogger.setOutputPrintStream(System.out);
				consoleLogger.setMessageOutputLevel(Project.MSG_INFO);

				antproject.addBuildListener(consoleLogger);

				ProjectHelper helper = ProjectHelper.getProjectHelper();

				antproject.addReference("ant.projectHelper", helper);
				helper.parse(antproject, buildFile);
				antproject.executeTarget(antproject.getDefaultTarget());
			}
			// The flag file is touched only after every wsdl has generated, so a failure leaves
			// the output stale for the next run.
			touchStaleFile();
		} catch (Throwable t) {
			throw new MojoExecutionException("Error generating stubs:", t);

		}
	}

	private boolean isOutputStale() {
		boolean stale = !staleFile.exists();
		if (stale)
			return stale;
		long staleMod = staleFile.lastModified();
		for (Wsdl wsdl : wsdls) {
			// A missing wsdl file has lastModified of zero and never marks the output stale.
			File wsdlFile = new File(wsdlDirectory, wsdl.getName() + ".wsdl");
			if (wsdlFile.lastModified() > staleMod) {
				getLog().debug(wsdlFile.getName() + " is newer than the stale flag file");
				stale = true;
			}
		}
		return stale;
	}

	private void touchStaleFile() throws IOException {
		if (!staleFile.exists()) {
			staleFile.getParentFile().mkdirs();
			staleFile.createNewFile();
			getLog().debug("created stale flag file");
		} else {
			staleFile.setLastModified(System.currentTimeMillis());
		}
	}
}
