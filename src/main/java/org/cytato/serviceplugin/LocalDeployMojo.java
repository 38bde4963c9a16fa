package org.cytato.serviceplugin;

import java.io.File;

import org.apache.maven.artifact.Artifact;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.codehaus.plexus.util.FileUtils;

/**
 * LocalDeployMojo dumps build products to the user defined location.
 * 
 * @goal localdeploy
 * @phase install
 * @requiresDependencyResolution runtime
 */
public class LocalDeployMojo extends AbstractServiceMojo {

	

	/**
	 * The existing, writable directory the build products are copied to
	 * 
	 * @parameter
	 * @required
	 */
	private File location;
	
	/**
	 * Copies project artifacts in the user defined location.
	 * 
	 */
	public void execute() throws MojoExecutionException, MojoFailureException {
		try {
			// The target must already exist as a writable directory; it is never created here.
			if ((!location.exists())||(!location.isDirectory())||(!location.canWrite())) {
				throw new MojoExecutionException(location + " does not exist, is not a directory, or is write-protected");
			}
			copyArtifacts(location);
		} catch (Throwable t) {
			throw new MojoExecutionException("Could not deploy artifact and its dependencies", t);
		}
	}

	/**
	 * Copies the project artifact, its attached artifacts and its dependencies to a location.
	 * @param location the local basedir for the deployment.
	 * @throws Exception exception
	 */
	protected void copyArtifacts(File location) throws Exception {
		Artifact mainArtifact = project().getArtifact();
		File mainArtifactFile = mainArtifact.getFile();
		if (mainArtifactFile.exists()&&(!mainArtifactFile.isDirectory())&&(mainArtifact.getArtifactHandler().isAddedToClasspath())) {
			getLog().info("copying main artifact " + mainArtifact + " to " +location);
			FileUtils.copyFile(mainArtifactFile, new File(location,mainArtifactFile.getName()));
		}
		for (Artifact artifact : project().getAttachedArtifacts()) {
			if (artifact.getArtifactHandler().isAddedToClasspath()) {
				getLog().info("copying attached artefact " + artifact + " to " +location);
				FileUtils.copyFile(artifact.getFile(), new File(location,artifact.getFile().getName()));
			}
		}

		for (Artifact artifact : project().getArtifacts()) {
			getLog().info("copying dependency " + artifact + " to " +location);
			FileUtils.copyFile(artifact.getFile(), new File(location,artifact.getFile().getName()));
		}
	}
}
