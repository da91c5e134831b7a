# dev helper: summarise target/javac.log into missing imported classes -> importing files
import re, collections, sys
lines = open('target/javac.log').read().split('\n')
miss = collections.defaultdict(set)
for i, l in enumerate(lines):
    m = re.match(r'(\S+\.java):\d+: error: (package .* does not exist|cannot find symbol)', l)
    if m and i + 1 < len(lines):
        im = re.match(r'\s*import (static )?([\w.]+);', lines[i + 1])
        if im:
            miss[im.group(2)].add(m.group(1).replace('src/main/java/', ''))
for k, v in sorted(miss.items(), key=lambda kv: (kv[0].rsplit('.', 1)[-1], kv[0])):
    print(f'{len(v):3d} {k}' + ('' if len(sys.argv) < 2 else '  <- ' + ' '.join(sorted(v))))
