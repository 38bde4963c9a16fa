def log = new File(basedir, 'build.log').text
assert log.contains('missing does not exist, is not a directory, or is write-protected')
assert log.contains('No WSDL specified in plugin configuration')
