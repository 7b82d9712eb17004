"""Writes R.java for each library package: the symbols that the library's R.txt lists, with the
values that aapt gave the whole app (its R.txt), as the Android build does for AARs.
A styleable attribute of the framework that aapt's framework-res.apk (API 29) lacks, such as
android:lStar, is added to that library's array with its id from the library's R.txt, in order.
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
    lib = {}
    for line in open(txt):
        parts = line.rstrip('\n').split(' ', 3)
        if len(parts) == 4:
            lib[(parts[1], parts[2])] = parts[3]
            if (parts[1], parts[2]) in values:
                types.setdefault(parts[1], set()).add(parts[2])
    ids = lambda text: [int(x, 16) for x in text.strip('{} ').replace(',', ' ').split()]
    own = dict(values)
    for (typ, name), value in lib.items():
        if typ != 'styleable' or value.startswith('{') or (typ, name) in values:
            continue
        array = name.rsplit('_android_', 1)[0]
        if ('styleable', array) not in values or ('styleable', array) not in lib:
            continue
        extra = ids(lib[('styleable', array)])[int(value)]
        app_ids = ids(values[('styleable', array)][1])
        if extra == 0 or extra in app_ids:
            continue
        entries = {n: app_ids[int(v)] for (t, n), (k, v) in own.items()
                   if t == 'styleable' and k == 'int' and n.startswith(array + '_') and ('styleable', n) in lib}
        entries[name] = extra
        order = sorted(set(app_ids) | {extra})
        own[('styleable', array)] = ('int[]', '{ ' + ', '.join('0x%08x' % i for i in order) + ' }')
        for n, i in entries.items():
            own[('styleable', n)] = ('int', str(order.index(i)))
        types.setdefault('styleable', set()).add(name)
    if not types:
        continue
    body = []
    for typ in sorted(types):
        body.append('  public static final class %s {' % typ)
        for name in sorted(types[typ]):
            kind, value = own[(typ, name)]
            value = value.replace('{', 'new int[] {') if kind == 'int[]' else value
            body.append('    public static final %s %s = %s;' % (kind, name, value))
        body.append('  }')
    folder = os.path.join(out, *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, 'R.java'), 'w') as f:
        f.write('package %s;\n\npublic final class R {\n%s\n}\n' % (package, '\n'.join(body)))
