// localdeploy copies into a folder that must exist; the gars checked must come from this build
new File(basedir, 'deploy').mkdirs()
new File(localRepositoryPath, 'org/example/calculator').deleteDir()
