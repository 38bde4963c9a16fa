package org.cytato.serviceplugin;

import java.io.File;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.artifact.DefaultArtifact;
import org.apache.maven.artifact.handler.ArtifactHandler;
import org.apache.maven.artifact.versioning.VersionRange;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.tools.ant.DefaultLogger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.codehaus.plexus.util.FileUtils;

/**
 * 
 * GarGenMojo produces the gar artifact for the built service.
 * 
 * It runs an ant buildfile to compile the shipped
 * configuration files and pack them with wsdl and a selected subset of the
 * deployed artifacts and their dependencies. It attaches one
 * gar artifact, with the <current-project>-<version>.gar naming convention, which is to be considered
 * skinny gar, and full.gar when building a full container
 *
 * @goal gargen
 * @phase package
 * @requiresDependencyResolution runtime
 */
public class GarGenMojo extends AbstractServiceMojo {

	/**
	 * A location where the output gar is written
	 * 
	 * @parameter default-value="${project.build.directory}/gar"
	 */
	private File garDirectory;

	/**
	 * The configuration files location to be compiled in the destination gar
	 * 
	 * @parameter default-value="${basedir}/src/main/resources/etc"
	 */
	private File configurationDirectory;

	/**
	 * WSDD declaration file override. If present, it replaces the definition
	 * found in {@link #configurationDirectory}
	 * 
	 * @parameter default-value="${project.build.directory}/poms/service-plugin/cfg-defaults/deploy-server.wsdd"
	 */
	private File deploymentFile;	

	/**
	 * WSDD NOSEC declaration file override. If present, it replaces the
	 * definition found in {@link #configurationDirectory}
	 * 
	 * @parameter default-value="${project.build.directory}/poms/service-plugin/cfg-defaults/deploy-server.wsdd_NOSEC"
	 */
	private File deploymentNoSecFile;	

	/**
	 * Client-side WSDD declaration file override. If present, it replaces the
	 * definition found in {@link #configurationDirectory}
	 * 
	 * @parameter default-value="${project.build.directory}/poms/service-plugin/cfg-defaults/deploy-client.wsdd"
	 */
	private File clientDeploymentFile;	
	
	/**
	 * Client-server WSDD declaration file override. If present, it replaces
	 * the definition found in {@link #configurationDirectory}
	 * 
	 * @parameter default-value="${project.build.directory}/poms/service-plugin/cfg-defaults/deploy-client-server.wsdd"
	 */
	private File clientServerDeploymentFile;
	

	/**
	 * jndi configuration file override. If present, it replaces the definition
	 * found in {@link #configurationDirectory}
	 * 
	 * @parameter default-value="${project.build.directory}/poms/service-plugin/cfg-defaults/deploy-jndi-config.xml"
	 */
	private File jndiFile;
	
	
	/**
	 * @component role="org.apache.maven.artifact.handler.ArtifactHandler" role-hint="gar"
	 */
	protected ArtifactHandler artifactHandler;

	/**
	 * The wsdl directory or {@link Constants#WSDL_TARGET_PATH} by default
	 * 
	 * @parameter default-value="${basedir}/target/generated-sources/wsdl"
	 */
	private File wsdlOutputDirectory;
	

	/**
	 * The full output includes all dependencies and any attached artifact
	 * 
	 * @parameter default-value="false"
	 */
	private boolean fullGar;
	
	/**
	 * Allows skipping output generation
	 * 
	 * @parameter default-value="false" expression="${skip.gar}"
	 */
	private boolean skip;

	/**
	 * Generates the skinny gar and, if requested, the full gar, attaching them with the following classifiers.
	 * <ul>
	 * <li>skinny.gar no classifier over the <current-project>-<version>.gar artifact
	 * <li>full.gar artifact with the full classifier
	 */
	public void execute() throws MojoExecutionException {
		// The skip.gar property ends the goal before the plugin directory is prepared or the gar
		// directory is touched.
		if (skip) {
			getLog().info("skipping Gar generation");
			return;
		}
		try {
			preparePluginDirectory();
			
			// The gar directory is emptied on each run so output from an earlier build never ends
			// up in a new gar.
			if (garDirectory.exists()) {
				FileUtils.cleanDirectory(garDirectory);
			} else {
				if (!garDirectory.mkdirs()) {
					throw new MojoExecutionException("Could not create directory " + garDirectory.getAbsolutePath());
				}
			}
			File libDir = new File(garDirectory, "lib");

			Artifact mainArtifact = project().getArtifact();
			File mainArtifactFile = mainArtifact.getFile();
			// The main artifact is copied into lib only when it is a real file whose handler puts
			// it on the classpath; a directory, such as unpackaged classes, is skipped.
			if (mainArtifactFile.exists()&&(!mainArtifactFile.isDirectory())&&(mainArtifact.getArtifactHandler().isAddedToClasspath())) {
				FileUtils.copyFile(mainArtifactFile, new File(libDir,mainArtifactFile.getName()));
			}
			
			// The skinny gar is built first because the full gar reuses the same lib directory and
			// adds more files to it.
			buildSkinnyGar(libDir);
			
			if (fullGar)
			buildFullGar(libDir);
			
		} catch (Throwable t) {
			throw new MojoExecutionException("Could not create gar artifact:", t);
		}
	}
	
	
	
	/**
	 * Lib already holds what the skinny gar used; this adds the main artifact again, classpath
	 * attached artifacts and every resolved dependency, so the full gar is a superset.
	 */
	private void buildFullGar(File libDir) throws Exception {
		getLog().info("building full GAR");
		Artifact mainArtifact = project().getArtifact();
		File mainArtifactFile = mainArtifact.getFile();
		if (mainArtifactFile.exists()&&(!mainArtifactFile.isDirectory())&&(mainArtifact.getArtifactHandler().isAddedToClasspath())) {
			getLog().info("copying main artifact " + mainArtifact + " to " +libDir);
			FileUtils.copyFile(mainArtifactFile, new File(libDir,mainArtifactFile.getName()));
		}
		// Attached artifacts include the skinny gar attached just before; its handler decides
		// whether it is copied into lib.
		for (Artifact artifact : project().getAttachedArtifacts()) {
			if (artifact.getArtifactHandler().isAddedToClasspath()) {
				getLog().info("copying attached artefact " + artifact + " to " +libDir);
				FileUtils.copyFile(artifact.getFile(), new File(libDir,artifact.getFile().getName()));
			}
		}

		// Dependencies with the same file name overwrite each other in lib, the last one copied
		// wins.
		for (Artifact artifact : project().getArtifacts()) {
			getLog().info("copying dependency " + artifact + " to " +libDir);
			FileUtils.copyFile(artifact.getFile(), new File(libDir,artifact.getFile().getName()));
		}
		
		
		// For artifact example and version 1.0 the name is example-full-1.0.gar.
		File garFile=buildGar(libDir, project().getArtifactId() + "-full-" + project().getVersion() + ".gar");
		
		FileUtils.copyFileToDirectory(garFile, new File(project().getBuild().getDirectory()));
		// The full gar is attached with the full classifier so it sits beside the skinny gar in
		// the repository.
		Artifact artifact = new DefaultArtifact(project().getGroupId(), project().getArtifactId(), VersionRange.createFromVersion(project().getVersion()), null, "gar", "full", artifactHandler);
		artifact.setFile(garFile);
		project().addAttachedArtifact(artifact);
		
	}
	
	
	private void buildSkinnyGar(File libDir) throws Exception {
		getLog().info("building skinny GAR");
		// For artifact example and version 1.0 the name is example-1.0.gar, attached without a
		// classifier.
		File garFile=buildGar(libDir, project().getArtifactId() + "-" + project().getVersion() + ".gar");
		FileUtils.copyFileToDirectory(garFile, new File(project().getBuild().getDirectory()));
		Artifact artifact = new DefaultArtifact(project().getGroupId(), project().getArtifactId(), VersionRange.createFromVersion(project().getVersion()), null, "gar", null, artifactHandler);
		artifact.setFile(garFile);
		project().addAttachedArtifact(artifact);
		
	}
	
	
	/**
	 * Runs the generateGar target of the unpacked build.xml with paths passed as Ant properties
	 * and returns the gar from the plugin directory, where the build file is expected to write it.
	 */
	private File buildGar(File libDir, String garName) throws Exception {
		
		File buildFile = antBuildFile();

		String compileClasspath=compileClasspath();


		Project antproject = new Project();
		antproject.setBaseDir(pluginDirectory());
		antproject.setProperty("maven.compile.classpath", compileClasspath);
		antproject.setProperty("wsdl.target.dir", wsdlOutputDirectory.getAbsolutePath());
		antproject.setProperty("lib.dir", libDir.getAbsolutePath());
		antproject.setProperty("config.dir", configurationDirectory.getAbsolutePath());
		antproject.setProperty("service.id", getServiceId());
		
		// A null override falls back to the file of the same name in the configuration directory;
		// the field keeps the resolved value for later calls.
		deploymentFile=deploymentFile==null?new File(configurationDirectory, "deploy-server.wsdd"):deploymentFile;
		antproject.setProperty("deploymentFile",deploymentFile.getAbsolutePath());
		
		deploymentNoSecFile=deploymentNoSecFile==null?new File(configurationDirectory, "deploy-server.wsdd_NOSEC"):deploymentNoSecFile;
		antproject.setProperty("deploymentNOSECFile",deploymentNoSecFile.getAbsolutePath());
		
		clientDeploymentFile=clientDeploymentFile==null?new File(configurationDirectory, "deploy-client.wsdd"):clientDeploymentFile;
		antproject.setProperty("clientdeploymentFile",clientDeploymentFile.getAbsolutePath());
		
		clientServerDeploymentFile=clientServerDeploymentFile==null?new File(configurationDirectory, "deploy-client-server.wsdd"):clientServerDeploymentFile;
		antproject.setProperty("clientserverdeploymentFile",clientServerDeploymentFile.getAbsolutePath());
		
		jndiFile=jndiFile==null?new File(configurationDirectory, "deploy-jndi-config.xml"):jndiFile;
		antproject.setProperty("jndiFile",jndiFile.getAbsolutePath());
		
		antproject.setProperty("gar.name", garName);
		antproject.setProperty("gar.dest",garDirectory.getAbsolutePath());
		// Properties are set before init and parsing, so build.xml sees these values.
		antproject.init();

		DefaultLogger consoleLogger = new DefaultLogger();
		consoleLogger.setErrorPrintStream(System.err);
		consoleLogger.setOutputPrintStream(System.out);
		consoleLogger.setMessageOutputLevel(Project.MSG_INFO);

		antproject.addBuildListener(consoleLogger);
		ProjectHelper helper = ProjectHelper.getProjectHelper();

		antproject.addReference("ant.projectHelper", helper);
		helper.parse(antproject, buildFile);
		antproject.executeTarget("generateGar");
		return new File(pluginDirectory(),garName);
	}
	
	
	
}
