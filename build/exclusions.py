#!/usr/bin/env python3
"""Dev helper: finds the source files that don't compile yet (a fixpoint: drop every file with an error,
compile the rest again) and writes them into pom.xml's maven-compiler-plugin <excludes> list."""
import os, re, subprocess, sys, tempfile
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
roots = ['src/main/java', 'stubs/java', 'target/generated-sources/r']
files = sorted(os.path.join(d, f) for r in roots if os.path.isdir(r)
               for d, _, fs in os.walk(r) for f in fs if f.endswith('.java'))
cp = 'target/aar/classes:' + open('target/cp.txt').read().strip()
out = set(); why = {}
while True:
    keep = [f for f in files if f not in out]
    with tempfile.TemporaryDirectory() as tmp:
        open(tmp + '/src', 'w').write('\n'.join(keep))
        r = subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-source', '8', '-target', '8', '-Xmaxerrs',
                            '100000', '-proc:none', '-d', tmp, '-cp', cp, '@' + tmp + '/src'],
                           capture_output=True, text=True)
    errs = re.findall(r'^(\S+\.java):\d+: error: (.*)\n(.*)\n.*\n(?:\s*symbol:\s*(.*))?', r.stderr, re.M)
    bad = {e[0] for e in errs}
    for f, msg, src, sym in reversed(errs):
        why[f] = sym.strip() if sym else (msg if 'does not exist' in msg else msg + ': ' + src.strip())
    if not bad:
        break
    out |= bad
    print(f'{len(keep)} compiled, {len(bad)} with errors', file=sys.stderr)
rel = sorted(re.sub(r'^(src/main/java|stubs/java)/', '', f) for f in out)
pom = open('pom.xml').read()
block = ''.join(f'\n            <exclude>{f}</exclude>' for f in rel)
pom = re.sub(r'(<!-- files that don\'t compile yet: the list only shrinks -->)(\s*<exclude>[^<]*</exclude>)*',
             lambda m: m.group(1) + block, pom)
open('pom.xml', 'w').write(pom)
rows = ''.join(f"| {re.sub(r'^(src/main/java|stubs/java)/', '', f)} | {why[f].replace('|', '/')[:110]} |\n" for f in sorted(out))
readme = open('README.md').read()
readme = re.sub(r'(<!-- excluded:start -->\n).*(<!-- excluded:end -->)', lambda m: m.group(1) +
                '| file | first error |\n|---|---|\n' + rows + m.group(2), readme, flags=re.S)
open('README.md', 'w').write(readme)
print(f'{len(files) - len(out)} of {len(files)} files compile; {len(out)} excluded')
