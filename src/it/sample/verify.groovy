import java.util.zip.ZipFile

def log = new File(basedir, 'build.log').text
// the second build, without clean, reuses the stubs and packs no gar
assert log.count('building skinny GAR') == 1
assert log.count('skipping stub generation') == 1
assert log.count('skipping Gar generation') == 1

def stubs = new File(basedir, 'src/generated/java/org/example')
['stubs/calc/CalculatorPortType.java', 'stubs/stubs/MemoryServiceLocator.java', 'types/Entry.java'].each {
	assert new File(stubs, it).isFile() : it
}
def wsdl = new File(basedir, 'target/generated-sources/wsdl')
assert new File(wsdl, 'Calculator.wsdl').isFile() && new File(wsdl, 'Memory.wsdl').isFile()

def entries = { File f -> def z = new ZipFile(f); def m = z.entries().collectEntries { [it.name, z.getInputStream(it).text] }; z.close(); m }
def repo = new File(localRepositoryPath, 'org/example/calculator/1.0')
def skinny = entries(new File(repo, 'calculator-1.0.gar'))
assert skinny.keySet().findAll { it.startsWith('lib/') && !it.endsWith('/') } == ['lib/calculator-1.0.jar'] as Set
['schema/calculator/Calculator.wsdl', 'schema/calculator/Memory.wsdl', 'etc/calculator.properties', 'etc/deploy-server.wsdd'].each {
	assert skinny.containsKey(it) : it
}
// the deploymentFile override wins over etc/, the jndi file comes from etc/, a missing descriptor is left out
assert skinny['server-deploy.wsdd'] == new File(basedir, 'src/main/gar/server.wsdd').text
assert skinny['jndi-config.xml'] == new File(basedir, 'src/main/resources/etc/deploy-jndi-config.xml').text
assert !skinny.containsKey('client-deploy.wsdd')

def full = entries(new File(repo, 'calculator-1.0-full.gar')).keySet()
['lib/calculator-1.0.jar', 'lib/axis-1.4.jar', 'lib/commons-discovery-0.2.jar', 'server-deploy.wsdd'].each {
	assert full.contains(it) : it
}
assert !full.any { it.endsWith('.gar') }

def deploy = new File(basedir, 'deploy')
['calculator-1.0.jar', 'axis-1.4.jar', 'axis-jaxrpc-1.4.jar', 'commons-logging-1.0.4.jar'].each {
	assert new File(deploy, it).isFile() : it
}
assert !deploy.list().any { it.endsWith('.gar') }
