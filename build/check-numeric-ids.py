#!/usr/bin/env python3
"""Checks that each resource id the code writes as a number is a field of the right type in the
generated R (run after the build: python3 build/check-numeric-ids.py from the project root).
Layout ids (0x7f0c) are only checked once a layout stands there; negative numbers are colours."""
import os, re, sys

TYPES = {0x7f03: 'array', 0x7f06: 'color', 0x7f07: 'dimen', 0x7f08: 'drawable', 0x7f0c: 'layout',
         0x7f0d: 'menu', 0x7f0e: 'plurals', 0x7f0f: 'raw', 0x7f10: 'string', 0x7f11: 'style'}
r_java = open('target/generated-sources/r/com/zallavia/app/R.java').read()
fields = {}
for cls, body in re.findall(r'public static final class (\w+) \{(.*?)\n    \}', r_java, re.S):
    for value in re.findall(r'public static final int \w+=0x([0-9a-f]{8});', body):
        fields[int(value, 16)] = cls
used = {}
for root, _, files in os.walk('src/main/java'):
    for name in files:
        path = os.path.join(root, name)
        for m in re.finditer(r'(-?)\b(213\d{7})\b', open(path, errors='replace').read()):
            if not m.group(1):
                used.setdefault(int(m.group(2)), path)
problems, checked = [], 0
for value, path in sorted(used.items()):
    want = TYPES.get(value >> 16)
    if want is None:
        continue
    got = fields.get(value)
    if want == 'layout' and got is None:
        continue
    checked += 1
    if got != want:
        problems.append('0x%08x (%s): wanted %s, R has %s' % (value, path, want, got))
print('%d numeric ids checked, %d wrong' % (checked, len(problems)))
print('\n'.join(problems))
sys.exit(1 if problems else 0)
