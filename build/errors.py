#!/usr/bin/env python3
"""errors.py: compiles EVERY source file at once (excluding only the .kt files that kotlinc rejects), so
javac reports the errors of every Java file, and writes them to target/errors.txt (one block a file;
`grep -A3 'path/File.java' target/errors.txt`). The pom's excludes list is restored afterwards.
Run from the project root: python3 build/errors.py [path-prefix ...] (prints the error count per file
under those prefixes)."""
import os, re, subprocess, sys
ROOT = os.getcwd(); POM = os.path.join(ROOT, 'pom.xml')
START = '<!-- EXCLUDES: files that do not compile yet (see README) -->'; END = '<!-- END EXCLUDES -->'
orig = open(POM).read()
def setex(ex):
    a = orig.index(START) + len(START); b = orig.index(END)
    open(POM, 'w').write(orig[:a] + ''.join('\n' + ' ' * 20 + '<exclude name="%s"/>' % e for e in sorted(ex)) + '\n' + ' ' * 20 + orig[b:])
tgt = re.escape(ROOT + '/target/src/')
try:
    kt = set()
    while True:
        setex(kt)
        out = subprocess.run('mvn -B -o compile', shell=True, cwd=ROOT, capture_output=True, text=True).stdout
        bad = set(re.findall(r'\[ERROR\] file://' + tgt + r'(\S+?\.kt):\d+', out))
        if not bad - kt: break
        kt |= bad
finally:
    open(POM, 'w').write(orig)
lines = out.split('\n')
end = next((i for i, l in enumerate(lines) if 'Failed to execute goal' in l), len(lines))
blocks, cur = {}, None
for l in lines[:end]:
    m = re.match(r'\[ERROR\] ' + tgt + r'(\S+?):\[(\d+),\d+\] (.*)', l)
    if m:
        cur = m.group(1); blocks.setdefault(cur, []).append('%s:%s: %s' % (m.group(1), m.group(2), m.group(3))); continue
    if cur and (l.startswith('  ') or l.startswith('[ERROR]   ')) and not l.startswith('[INFO]'):
        blocks[cur].append('    ' + l.replace('[ERROR] ', '').strip())
    elif not l.startswith('[ERROR] /'):
        cur = None
os.makedirs(os.path.join(ROOT, 'target'), exist_ok=True)
with open(os.path.join(ROOT, 'target', 'errors.txt'), 'w') as f:
    f.write('kotlin files rejected by kotlinc (their errors are in the kotlin lines of a mvn run): %s\n' % sorted(kt))
    for k in sorted(blocks): f.write('\n'.join(blocks[k]) + '\n')
pre = sys.argv[1:]
for k in sorted(blocks):
    if not pre or any(k.startswith(p) for p in pre):
        print(len([x for x in blocks[k] if not x.startswith('    ')]), k)
print('files with errors:', len(blocks), '; kotlin rejected:', sorted(kt))
