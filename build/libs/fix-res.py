"""Rewrites an unpacked AAR's res/ in place for Debian's aapt (v1), which knows none of the newer
forms: <id name=".."/> becomes <item type="id">, <macro> values are put in where they are used,
the android:lStar attribute (newer than framework-res.apk) goes, and android: attributes in a
declare-styleable lose the format that aapt v1 takes for a second definition; a
dimen in % (which aapt v1 refuses) becomes that share of a 56dp button, in dp. Folders for API levels
past framework-res.apk's (29) go, and each id that a file names is declared in values/."""
import os, re, shutil, sys

res = sys.argv[1]
for d in os.listdir(res):
    m = re.search(r'-v(\d+)$', d)
    if m and int(m.group(1)) > 29:
        shutil.rmtree(os.path.join(res, d))
files = [os.path.join(d, f) for d, _, fs in os.walk(res) for f in fs if f.endswith('.xml')]
macros = {}
for f in files:
    if '/values' in f:
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
            macros[name] = value.strip()
used, defined = set(), set()
for f in files:
    text = open(f, encoding='utf-8').read()
    new = re.sub(r'<id name="([^"]*)"\s*/>', r'<item type="id" name="\1"/>', text)
    new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', new)
    for _ in range(3):
        new = re.sub(r'@macro/([\w.]+)', lambda m: macros.get(m.group(1), m.group(0)), new)
    new = re.sub(r'\s*<attr name="android:lStar"\s*/>', '', new)
    new = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', '', new)
    new = re.sub(r'\s+android:lStar="[^"]*"', '', new)
    new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', new)
    new = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"\s*/>', r'<attr name="\1"/>', new)
    new = re.sub(r'<dimen name="([^"]+)">([\d.]+)%</dimen>', lambda m: '<dimen name="%s">%ddp</dimen>' % (m.group(1), round(float(m.group(2)) * 0.56)), new)
    if new != text:
        open(f, 'w', encoding='utf-8').write(new)
    used.update(re.findall(r'@\+?id/([\w.]+)', new))
    defined.update(re.findall(r'<item type="id" name="([^"]+)"', new))
if used - defined:
    os.makedirs(os.path.join(res, 'values'), exist_ok=True)
    with open(os.path.join(res, 'values', 'ids_named.xml'), 'w') as out:
        out.write('<resources>\n' + ''.join('  <item type="id" name="%s"/>\n' % i for i in sorted(used - defined)) + '</resources>\n')
