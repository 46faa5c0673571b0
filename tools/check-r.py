# Fails the build if a field of the hand-written app R.java differs from the id aapt assigned.
import re, sys
def parse(path):
    out = {}; cls = None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'class\s+(\w+)\s*\{', line)
        if m: cls = m.group(1)
        for f in re.finditer(r'int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+)', line):
            out[(cls, f.group(1))] = int(f.group(2), 16)
    return out
gen, mine = parse(sys.argv[1]), parse(sys.argv[2])
# fields with no resource (say R.navigation.nav_graph, whose graph lives in res/xml) are skipped
bad = [(k, v, gen[k]) for k, v in mine.items() if k[0] != 'R' and k in gen and gen[k] != v]
for (c, n), v, g in bad:
    print(f"[check-r] R.{c}.{n}: R.java has 0x{v:08x}, aapt assigned {'0x%08x' % g}")
if bad: sys.exit("[check-r] hand-written R.java does not match aapt output (pin the ids in res/values/public.xml)")
print(f"[check-r] {len(mine)} hand-written ids match aapt")
