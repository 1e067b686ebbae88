#!/usr/bin/env python3
"""Recomputes the pom's excludes list as a fixpoint: starts from the list given (default: empty,
i.e. try every source file), runs `mvn -B compile`, adds every src/main/java file with a kotlinc or
javac error to the list, and repeats until the build succeeds. Run from the project root:
    python3 build/excludes.py            # from scratch: brings in everything that now compiles
    python3 build/excludes.py --keep     # start from the current list (only adds)
Errors in files outside src/main/java (stubs/, R) are printed: fix those by hand."""
import os, re, subprocess, sys
ROOT = os.getcwd()
POM = os.path.join(ROOT, 'pom.xml')
START = '<!-- EXCLUDES: files that do not compile yet (see README) -->'
END = '<!-- END EXCLUDES -->'
IND = ' ' * 20
def read():
    s = open(POM).read(); a = s.index(START) + len(START); b = s.index(END)
    return set(re.findall(r'<exclude name="([^"]+)"/>', s[a:b]))
def write(ex):
    s = open(POM).read(); a = s.index(START) + len(START); b = s.index(END)
    body = ''.join('\n%s<exclude name="%s"/>' % (IND, e) for e in sorted(ex))
    open(POM, 'w').write(s[:a] + body + '\n' + IND + s[b:])
if '--keep' not in sys.argv:
    write(set())
tgt = re.escape(ROOT + '/target/src/')
while True:
    ex = read()
    # stale classes (kotlinc writes its classes even when javac then fails) must not satisfy a file
    subprocess.run('rm -rf target/classes target/test-classes', shell=True, cwd=ROOT)
    r = subprocess.run('mvn -B -o compile', shell=True, cwd=ROOT, capture_output=True, text=True)
    out = r.stdout + r.stderr
    open(os.path.join(ROOT, 'target', 'fix-last.log'), 'w').write(out)
    errs = '\n'.join(l for l in out.split('\n') if l.startswith(('[ERROR]', 'e: ')))
    bad = set(re.findall(r'file://' + tgt + r'(\S+?\.kt):\d+', errs))
    bad |= set(re.findall(tgt + r'(\S+?\.java):\[\d+', errs))
    other = {b for b in bad if not os.path.exists(os.path.join(ROOT, 'src/main/java', b))}
    bad -= other
    print(len(ex), 'excluded;', len(bad), 'more fail;', 'BUILD SUCCESS' in out, flush=True)
    if other:
        print('errors outside src/main/java (fix by hand; see target/fix-last.log):', sorted(other)); break
    if 'BUILD SUCCESS' in out: break
    if not bad:
        print('build failed with no file to exclude: see target/fix-last.log'); break
    write(ex | bad)
