// localdeploy copies into a folder that must exist
new File(basedir, 'deploy').mkdirs()
