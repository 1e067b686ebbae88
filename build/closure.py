#!/usr/bin/env python3
"""closure.py [ROOT_CLASS_FILE]: after `python3 build/errors.py`, lists the files with errors that
the given file (default com/zallavia/app/common/Main.java) reaches through the classes it names
(imports, same-package names, qualified names), i.e. what keeps it out of the build."""
import os, re, sys, collections
SRC = ['src/main/java', 'stubs']
files = {}
for base in SRC:
    for d, _, fs in os.walk(base):
        for f in fs:
            if f.endswith(('.java', '.kt')):
                p = os.path.join(d, f); rel = os.path.relpath(p, base)
                files[rel] = open(p, encoding='utf-8', errors='replace').read()
cls = {}  # fqcn -> rel
for rel in files:
    cls[rel.rsplit('.', 1)[0].replace('/', '.')] = rel
bypkg = collections.defaultdict(dict)
for fq, rel in cls.items():
    pk, _, n = fq.rpartition('.'); bypkg[pk][n] = rel
def refs(rel):
    s = files[rel]; pk = rel.rsplit('/', 1)[0].replace('/', '.') if '/' in rel else ''
    out = set()
    for m in re.finditer(r'^import\s+(?:static\s+)?([\w.]+?)(?:\.\*)?\s*;?\s*$', s, re.M):
        name = m.group(1)
        while name:
            if name in cls: out.add(cls[name]); break
            name = name.rpartition('.')[0]
        if m.group(0).rstrip().rstrip(';').endswith('.*'):
            out |= set(bypkg.get(m.group(1), {}).values())
    toks = set(re.findall(r'\b[A-Z]\w*\b', s))
    for n, r in bypkg.get(pk, {}).items():
        if n in toks: out.add(r)
    for fq in re.findall(r'\b(?:[a-z]\w*\.)+[A-Za-z]\w*', s):
        if fq in cls: out.add(cls[fq])
    out.discard(rel); return out
errs = set()
for l in open('target/errors.txt'):
    m = re.match(r'^(\S+?\.(?:java|kt)):\d+:', l)
    if m: errs.add(m.group(1))
for l in open('target/errors.txt'):
    if l.startswith('kotlin files rejected'):
        errs |= set(re.findall(r"'([^']+)'", l))
root = sys.argv[1] if len(sys.argv) > 1 else 'com/zallavia/app/common/Main.java'
seen, stack, parent = {root}, [root], {}
while stack:
    x = stack.pop()
    for y in refs(x):
        if y not in seen and y in files:
            seen.add(y); parent[y] = x; stack.append(y)
bad = sorted(r for r in seen if r in errs)
print(len(seen), 'files reached from', root, ';', len(bad), 'of them have errors:')
for b in bad:
    chain = [b]
    while chain[-1] in parent and len(chain) < 4: chain.append(parent[chain[-1]])
    print(' ', b, '   <-', ' <- '.join(chain[1:]))
