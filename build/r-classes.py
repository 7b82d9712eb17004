"""Writes R.java for each library package: the symbols that the library's R.txt lists, with the
values that aapt gave the whole app (its R.txt), as the Android build does for AARs.
Arguments: the app's R.txt, the output folder, then pairs of (package, library R.txt)."""
import os, sys

app_txt, out = sys.argv[1], sys.argv[2]
values = {}
for line in open(app_txt):
    kind, typ, name, value = line.rstrip('\n').split(' ', 3)
    values[(typ, name)] = (kind, value)
pairs = sys.argv[3:]
done = set()
for package, txt in zip(pairs[::2], pairs[1::2]):
    if package in done or not os.path.exists(txt):
        continue
    done.add(package)
    types = {}
    for line in open(txt):
        parts = line.split(' ', 3)
        if len(parts) == 4 and (parts[1], parts[2]) in values:
            types.setdefault(parts[1], set()).add(parts[2])
    if not types:
        continue
    body = []
    for typ in sorted(types):
        body.append('  public static final class %s {' % typ)
        for name in sorted(types[typ]):
            kind, value = values[(typ, name)]
            value = value.replace('{', 'new int[] {') if kind == 'int[]' else value
            body.append('    public static final %s %s = %s;' % (kind, name, value))
        body.append('  }')
    folder = os.path.join(out, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'R.java'), 'w') as f:
        f.write('package %s;\n\npublic final class R {\n%s\n}\n' % (package, '\n'.join(body)))
