#!/usr/bin/env python3
"""Android build steps that Maven has no plugin for, run from the generate-sources phase.

It unpacks the classes of the Android libraries that maven-dependency-plugin copied to target/aars
(main ones into target/classes, test ones into target/test-classes), packs the app's resources with
the libraries' resources through Debian's aapt into target/resources.ap_, writes the app's R and a
small R for each library package, and writes the test config that Robolectric reads.
"""
import glob
import os
import re
import shutil
import subprocess
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, 'target')
GEN = os.path.join(TARGET, 'generated-sources', 'r')
LIBRES = os.path.join(TARGET, 'libres')
PACKAGE = 'com.allavia.radioapps'
MANIFEST = os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def unpack_jar(data, dest):
    with zipfile.ZipFile(data) as jar:
        for name in jar.namelist():
            if not name.endswith('/') and not name.startswith('META-INF/') or name.endswith('.kotlin_module'):
                jar.extract(name, dest)


def fix_values(text):
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item name="\1" type="dimen">\2</item>', text)

    def styleable(match):
        body = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:)', r'<attr \1', match.group(0))
        body = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', body)
        return body.replace('<attr name="android:lStar"', '<attr name="android_lStar" format="float"')
    text = re.sub(r'<declare-styleable.*?</declare-styleable>', styleable, text, flags=re.S)
    return re.sub(r'\s*<item name="android:lStar">[^<]*</item>', '', text)


def copy_res(res, dest):
    macros = {}
    for path in glob.glob(os.path.join(res, 'values*', '*.xml')):
        macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(path, encoding='utf-8').read()))
    for folder in os.listdir(res):
        version = re.search(r'-v(\d+)', folder)
        if version and int(version.group(1)) >= 30:
            continue
        for path in glob.glob(os.path.join(res, folder, '*')):
            out = os.path.join(dest, folder, os.path.basename(path))
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if not path.endswith('.xml'):
                shutil.copy(path, out)
                continue
            text = open(path, encoding='utf-8').read()
            while '@macro/' in text:
                text = re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)], text)
            if folder.startswith('values'):
                text = fix_values(text)
            else:
                text = re.sub(r'\s*android:lStar="[^"]*"', '', text)
            if folder.startswith('layout'):
                text = text.replace('"@id/', '"@+id/')
            open(out, 'w', encoding='utf-8').write(text)


def unpack_libraries():
    packages = []
    res_dirs = []
    for kind, dest in (('main', 'classes'), ('test', 'test-classes')):
        for lib in sorted(glob.glob(os.path.join(TARGET, 'aars', kind, '*'))):
            out = os.path.join(TARGET, dest)
            if lib.endswith('.jar'):
                unpack_jar(lib, out)
                continue
            name = os.path.basename(lib)[:-4]
            with zipfile.ZipFile(lib) as aar:
                for entry in aar.namelist():
                    if entry == 'classes.jar' or entry.startswith('libs/') and entry.endswith('.jar'):
                        unpack_jar(aar.open(entry), out)
                if 'R.txt' in aar.namelist() and aar.read('R.txt').strip():
                    manifest = aar.read('AndroidManifest.xml').decode('utf-8')
                    packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
                if any(e.startswith('res/') and not e.endswith('/') for e in aar.namelist()):
                    raw = os.path.join(TARGET, 'aars', 'res', name)
                    shutil.rmtree(raw, ignore_errors=True)
                    for entry in aar.namelist():
                        if entry.startswith('res/') and not entry.endswith('/'):
                            aar.extract(entry, raw)
                    copy_res(os.path.join(raw, 'res'), os.path.join(LIBRES, name))
                    res_dirs.append(os.path.join(LIBRES, name))
    return packages, res_dirs


def main():
    shutil.rmtree(LIBRES, ignore_errors=True)
    packages, res_dirs = unpack_libraries()
    os.makedirs(GEN, exist_ok=True)
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '--no-version-vectors',
               '-M', MANIFEST, '-S', os.path.join(BASE, 'src', 'main', 'res')]
    for res in res_dirs:
        command += ['-S', res]
    command += ['-A', os.path.join(BASE, 'src', 'main', 'assets'), '-I', FRAMEWORK, '--custom-package', PACKAGE,
                '-J', GEN, '-F', os.path.join(TARGET, 'resources.ap_')]
    subprocess.run(command, check=True)

    r_path = os.path.join(GEN, *PACKAGE.split('.'), 'R.java')
    r_text = open(r_path, encoding='utf-8').read().replace('public static final class', 'public static class')
    open(r_path, 'w', encoding='utf-8').write(r_text)
    types = re.findall(r'public static class (\w+)', r_text)
    for package in sorted(set(packages) - {PACKAGE}):
        body = ''.join('    public static class %s extends %s.R.%s {}\n' % (t, PACKAGE, t) for t in types)
        path = os.path.join(GEN, *package.split('.'), 'R.java')
        os.makedirs(os.path.dirname(path), exist_ok=True)
        open(path, 'w', encoding='utf-8').write('package %s;\npublic final class R {\n%s}\n' % (package, body))

    config = os.path.join(TARGET, 'test-classes', 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(config), exist_ok=True)
    open(config, 'w').write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n' % (
        MANIFEST, os.path.join(TARGET, 'resources.ap_'), PACKAGE))


if __name__ == '__main__':
    main()
