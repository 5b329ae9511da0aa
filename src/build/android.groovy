// Android build step for Maven, run by gmavenplus in 'initialize'.
// 1. Resolves the project's dependency graph again, with the '*:*' exclusions on <type>aar</type>
//    dependencies lifted and every dependency whose POM says <packaging>aar</packaging> taken as .aar.
// 2. Unpacks each AAR under target/aar/ and replaces the project's resolved artifacts, so that every
//    later plugin (kapt, kotlinc, javac, surefire) sees each AAR's classes.jar on its class path.
import org.apache.maven.RepositoryUtils
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import org.apache.maven.artifact.versioning.ComparableVersion
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.collection.CollectRequest
import org.eclipse.aether.graph.Dependency
import org.eclipse.aether.resolution.ArtifactRequest
import org.eclipse.aether.resolution.ArtifactDescriptorRequest

def system = session.container.lookup(RepositorySystem)
def rs = session.repositorySession
def types = rs.artifactTypeRegistry
def repos = project.remoteProjectRepositories
def target = new File(project.build.directory)
def aarDir = new File(target, 'aar')

def bothTypes = { Dependency d ->   // manage a module whether a POM names it as a jar or as an aar
    def a = d.artifact
    if (a.classifier || !(a.extension in ['jar', 'aar'])) return [d]
    ['jar', 'aar'].collect { ext -> d.setArtifact(new org.eclipse.aether.artifact.DefaultArtifact(a.groupId, a.artifactId, '', ext, a.version)) }
}
def userManaged = (project.dependencyManagement?.dependencies ?: []).collectMany { bothTypes(RepositoryUtils.toDependency(it, types)) }
def request = { List managed ->
    def req = new CollectRequest((Dependency) null, repos)
    project.dependencies.each { d ->
        def dep = RepositoryUtils.toDependency(d, types)
        req.addDependency(d.type == 'aar' ? dep.setExclusions([]) : dep)
    }
    managed.each { req.addManagedDependency(it) }
    req
}
def visit = { node, Closure action ->
    def seen = Collections.newSetFromMap(new IdentityHashMap())
    def order = []
    def rec
    rec = { n -> n.children.each { c -> if (seen.add(c)) { order << c; action(c); rec(c) } } }
    rec(node)
    order
}
// The androidx POMs were made for Gradle: they pin sibling modules with [x] ranges and list their
// group's other modules as constraints (<dependencyManagement>), and Gradle takes the highest version
// asked for.  Do the same: each module found in the graph gets the highest version that any node or any
// node's constraints name, unless this POM manages it or names it directly (then Maven's rule holds).
def rawSession = new org.eclipse.aether.DefaultRepositorySystemSession(rs)
rawSession.dependencyGraphTransformer = null
def pinned = userManaged + project.dependencies.collectMany { bothTypes(new Dependency(RepositoryUtils.toDependency(it, types).artifact, null)) }
def pinnedKeys = pinned.collect { "${it.artifact.groupId}:${it.artifact.artifactId}" } as Set
def constraints = [:].withDefault { String gav ->
    def (gr, ar, ve) = gav.split(':')
    def req = new ArtifactDescriptorRequest(new org.eclipse.aether.artifact.DefaultArtifact(gr, ar, '', 'pom', ve), repos, null)
    try { system.readArtifactDescriptor(rawSession, req).managedDependencies*.artifact } catch (e) { [] }
}
def highest = [:]
def managed = pinned
for (int round = 0; round < 5; round++) {
    def inGraph = [] as Set
    def asked = []
    visit(system.collectDependencies(rawSession, request(managed)).root) { n ->
        def a = n.artifact
        inGraph << "${a.groupId}:${a.artifactId}"
        asked << a
        asked.addAll(constraints["${a.groupId}:${a.artifactId}:${a.version}"])
    }
    def found = [:]
    asked.each { a ->
        def k = "${a.groupId}:${a.artifactId}"
        if (!(k in inGraph) || k in pinnedKeys) return
        if (!found[k] || new ComparableVersion(a.version) > new ComparableVersion(found[k].version)) found[k] = a
    }
    if (found.collectEntries { k, v -> [k, v.version] } == highest.collectEntries { k, v -> [k, v.version] }) break
    highest = found
    managed = pinned + highest.values().collectMany { bothTypes(new Dependency(it, null)) }
}
def root = system.collectDependencies(rs, request(managed)).root
def nodes = visit(root) {}   // preorder: each library before the libraries it depends on

def unzip = { File zip, File dest ->
    new java.util.zip.ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def f = new File(dest, e.name)
            if (e.directory) { f.mkdirs(); return }
            f.parentFile.mkdirs()
            f.withOutputStream { it << z.getInputStream(e) }
        }
    }
}
def lrm = rs.localRepositoryManager
def packaging = { a ->
    def pom = new File(lrm.repository.basedir, lrm.getPathForLocalArtifact(
            new org.eclipse.aether.artifact.DefaultArtifact(a.groupId, a.artifactId, '', 'pom', a.version)))
    def m = pom.isFile() ? pom.text =~ /<packaging>\s*([^<\s]+)\s*<\/packaging>/ : null
    m?.find() ? m.group(1) : 'jar'
}

def handler = new DefaultArtifactHandler('jar')
handler.addedToClasspath = true
handler.language = 'java'
def resolved = new LinkedHashSet()
def missing = []
def taken = [] as Set
def aars = []   // [artifact, dir] in preorder (dependents before their dependencies)
nodes.each { n ->
    if (n.dependency == null) return
    def a = n.artifact
    def pack = a.extension == 'jar' && a.classifier == '' ? packaging(a) : null
    if (pack == 'pom') return   // a POM-only module (e.g. kotlin-stdlib-common 2.x): nothing to put on a class path
    if (pack == 'aar') a = new org.eclipse.aether.artifact.DefaultArtifact(a.groupId, a.artifactId, a.classifier, 'aar', a.version)
    if (!taken.add("${a.groupId}:${a.artifactId}:${a.classifier}")) return
    try {
        a = system.resolveArtifact(rs, new ArtifactRequest(a, repos, null)).artifact
    } catch (org.eclipse.aether.resolution.ArtifactResolutionException e) {
        missing << "${a} (wanted via ${n.dependency})"
        return
    }
    File cp = a.file
    if (a.extension == 'aar') {
        def dir = new File(aarDir, "${a.groupId}/${a.artifactId}-${a.version}")
        if (!new File(dir, 'AndroidManifest.xml').isFile() || a.file.lastModified() > dir.lastModified()) {
            dir.deleteDir()
            unzip(a.file, dir)
            // aapt v1 does not know aapt2's <id name="x"/> shorthand
            if (new File(dir, 'res').isDirectory()) new File(dir, 'res').eachFileRecurse { f ->
                if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values') && f.text.contains('<id ')) {
                    f.text = f.text.replaceAll(/<id\s+name="([^"]+)"\s*\/>/, '<item name="$1" type="id"/>')
                }
            }
        }
        aars << [a, dir]
        cp = new File(dir, 'classes.jar')
        if (!cp.isFile()) return
    } else if (a.extension != 'jar') {
        return
    }
    def ma = RepositoryUtils.toArtifact(a.setFile(cp))
    // Gradle-made POMs mark many 'api' dependencies of KMP modules as runtime: compile against them too
    ma.scope = n.dependency.scope == 'runtime' ? 'compile' : n.dependency.scope
    ma.optional = n.dependency.optional
    ma.artifactHandler = handler
    resolved << ma
    if (a.extension == 'aar') {
        new File(cp.parentFile, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { lib ->
            def la = RepositoryUtils.toArtifact(a.setFile(lib))
            la = new org.apache.maven.artifact.DefaultArtifact(la.groupId, la.artifactId, la.version,
                    ma.scope, 'jar', 'libs-' + lib.name - '.jar', handler)
            la.file = lib
            resolved << la
        }
    }
}
if (missing) throw new org.apache.maven.plugin.MojoExecutionException('unresolved:\n  ' + missing.join('\n  '))
project.setResolvedArtifacts(resolved)
new File(target, "classpath.txt").text = resolved.collect { "${it.scope}\t${it}\t${it.file}" }.join("\n")
log.info("android: ${resolved.size()} artifacts on the class path, ${aars.size()} of them from AARs")

// 3. Resources: link src/main/res with every AAR's res/ (app first, then each library before the ones it
//    depends on) into target/resources.ap_ with aapt, against Debian's API 29 framework-res.apk plus
//    an addendum that declares android:attr/lStar (API 31) at its real id, which androidx.core's
//    ColorStateListItem needs, and android:attr/localeConfig (API 33), which the manifest uses.  R classes are written for each library package;
//    the app's own R stays the hand-written one in src/main/java, checked against the linked ids.
def props = project.properties
def aapt = props['aapt'] ?: 'aapt'
def framework = new File(props['android.jar'] ?: '/usr/share/android-framework-res/framework-res.apk')
def run = { List cmd ->
    def p = new ProcessBuilder(cmd*.toString()).redirectErrorStream(true).start()
    def text = p.inputStream.text
    if (p.waitFor() != 0) throw new org.apache.maven.plugin.MojoExecutionException("${cmd.join(' ')}\n${text}")
    text.readLines().findAll { !(it =~ /entry index\(\d+\) is beyond type entryCount|entry count inconsistent/) && it.trim() }.each { log.warn(it) }
}
if (!framework.isFile()) throw new org.apache.maven.plugin.MojoExecutionException(
        "${framework} is missing: apt-get install -y aapt android-framework-res")
def aaptDir = new File(target, 'aapt')
def addendum = new File(aaptDir, 'android-addendum')
new File(addendum, 'res/values').mkdirs()
new File(addendum, 'AndroidManifest.xml').text = '<manifest package="android"/>\n'
new File(addendum, 'res/values/values.xml').text = '''<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
  <attr name="localeConfig" format="reference"/>
  <public type="attr" name="localeConfig" id="0x0101065b"/>
</resources>
'''
def addendumApk = new File(aaptDir, 'android-addendum.apk')
run([aapt, 'package', '-f', '-x', '-M', new File(addendum, 'AndroidManifest.xml'), '-S', new File(addendum, 'res'), '-F', addendumApk])

def manifest = new File(project.basedir, 'src/main/AndroidManifest.xml')
def appPackage = (manifest.text =~ /package="([^"]+)"/)[0][1]
// Pin every id of the hand-written R.java: res/values/public.xml is made from it, so the two can't drift.
def handR = new File(project.basedir, 'src/main/java/' + appPackage.replace('.', '/') + '/R.java')
def pinnedRes = new File(aaptDir, 'pinned')
new File(pinnedRes, 'values').mkdirs()
def pins = []
def rType = null
handR.eachLine { l ->
    def c = l =~ /class (\w+)/
    if (c) rType = c[0][1]
    def f = l =~ /\bint (\w+)\s*=\s*(0x[0-9a-fA-F]+)/
    // A style's R field stands for its dotted name: Theme_TorroZo is Theme.TorroZo.
    if (f && rType) pins << "  <public type=\"${rType}\" name=\"${rType == 'style' ? f[0][1].replace('_', '.') : f[0][1]}\" id=\"${f[0][2]}\"/>"
}
new File(pinnedRes, 'values/public.xml').text = "<resources>\n${pins.join('\n')}\n</resources>\n"
def resDirs = [new File(project.basedir, 'src/main/res'), pinnedRes].findAll { it.isDirectory() }
def libSymbols = [:].withDefault { [] as LinkedHashSet }   // library package -> lines of its R.txt
aars.each { a, File dir ->
    def res = new File(dir, 'res')
    if (res.isDirectory() && res.list().length > 0) resDirs << res
    def rtxt = new File(dir, 'R.txt')
    if (rtxt.isFile() && rtxt.length() > 0) {
        libSymbols[(new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]].addAll(rtxt.readLines())
    }
}
libSymbols.remove(appPackage)
def genDir = new File(target, 'generated-sources/aapt')
genDir.deleteDir(); genDir.mkdirs()
def apk = new File(target, 'resources.ap_')
def cmd = [aapt, 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', framework, '-I', addendumApk, '-F', apk,
           '-J', genDir, '--output-text-symbols', aaptDir]
resDirs.each { cmd += ['-S', it] }
run(cmd)
new File(genDir, appPackage.replace('.', '/') + '/R.java').delete()

// Each library package gets an R class with just its own symbols (from its R.txt), valued as linked.
def table = [:]
new File(aaptDir, 'R.txt').eachLine { l ->
    def m = l =~ /^(int(?:\[\])?) (\w+) (\w+) (.*)$/
    if (m) table["${m[0][2]} ${m[0][3]}"] = m[0][4]
}
libSymbols.each { pkg, lines ->
    def byType = new TreeMap().withDefault { [] }
    lines.each { l ->
        def m = l =~ /^(int(?:\[\])?) (\w+) (\w+) /
        if (!m) return
        def value = table["${m[0][2]} ${m[0][3]}"]
        if (value == null) throw new org.apache.maven.plugin.MojoExecutionException("${pkg}: ${m[0][2]} ${m[0][3]} was not linked")
        byType[m[0][2]] << "        public static final ${m[0][1]} ${m[0][3]} = ${value};"
    }
    def f = new File(genDir, pkg.replace('.', '/') + '/R.java')
    f.parentFile.mkdirs()
    f.text = "package ${pkg};\n\npublic final class R {\n" + byType.collect { t, fields ->
        "    public static final class ${t} {\n" + fields.join('\n') + "\n    }\n"
    }.join('') + "}\n"
}
project.addCompileSourceRoot(genDir.path)

// The hand-written R must give each resource the id that aapt linked (pin ids in res/values/public.xml).
if (handR.isFile()) {
    def wrong = []
    def type = null
    handR.eachLine { l ->
        def c = l =~ /class (\w+)/
        if (c) type = c[0][1]
        def f = l =~ /\bint (\w+)\s*=\s*(0x[0-9a-fA-F]+)/
        if (f && type) {
            def want = table["${type} ${f[0][1]}"]
            if (want?.toLowerCase() != f[0][2].toLowerCase()) wrong << "R.${type}.${f[0][1]} = ${f[0][2]}, linked: ${want ?: 'missing'}"
        }
    }
    if (wrong) throw new org.apache.maven.plugin.MojoExecutionException("hand-written R.java disagrees with aapt:\n  " + wrong.join('\n  '))
}

// 4. Robolectric (binary resources) reads com/android/tools/test_config.properties from the class path.
def cfg = new File(project.build.testOutputDirectory, 'com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = """android_merged_manifest=${manifest.absolutePath}
android_merged_assets=${new File(project.basedir, 'src/main/assets').absolutePath}
android_resource_apk=${apk.absolutePath}
android_custom_package=${appPackage}
"""
log.info("android: linked ${resDirs.size()} res folders into ${apk.name}; R for ${libSymbols.size()} library packages")
