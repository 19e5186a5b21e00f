#!/usr/bin/env python3
"""Writes public.xml and ids.xml into OUT so that aapt gives each resource that the res
folders define the id that the committed R.java gives it.  Usage: public_xml.py R.java OUT RES...
With "check R.java AAPT_R.java" it fails if aapt gave a resource another id than R.java."""
import os, re, sys


def read_ids(r_java):
    ids = {}
    for m in re.finditer(r'static final class (\w+) \{(.*?)\n    \}', open(r_java, encoding='utf-8').read(), re.S):
        for name, value in re.findall(r'static final int (\w+) ?= ?(\w+);', m.group(2)):
            ids[(m.group(1), name)] = int(value, 0)
    return ids


if sys.argv[1] == 'check':
    given, made = read_ids(sys.argv[2]), read_ids(sys.argv[3])
    wrong = ['%s.%s' % k for k, v in made.items() if k[0] != 'styleable' and given.get(k, v) != v]
    sys.exit('ids differ from R.java: ' + ' '.join(sorted(wrong)) if wrong else 0)

r_java, out, res_dirs = sys.argv[1], sys.argv[2], sys.argv[3:]
ids = read_ids(r_java)

defined, id_names = set(), set()
for res in res_dirs:
    for folder in sorted(os.listdir(res)) if os.path.isdir(res) else []:
        kind = folder.split('-')[0]
        for f in sorted(os.listdir(os.path.join(res, folder))):
            path = os.path.join(res, folder, f)
            text = open(path, encoding='utf-8', errors='ignore').read() if f.endswith('.xml') else ''
            id_names.update(re.findall(r'@\+id/(\w+)', text))
            if kind != 'values':
                defined.add((kind, f.split('.')[0]))
                continue
            for tag, attrs in re.findall(r'<([\w-]+)((?:\s+[\w:]+="[^"]*")*)\s*/?>', text):
                name = re.search(r'\bname="([\w.]+)"', attrs)
                if not name:
                    continue
                vkind = re.search(r'\btype="(\w+)"', attrs)
                vkind = vkind.group(1) if tag == 'item' and vkind else tag.split('-')[-1]
                if vkind == 'id':
                    id_names.add(name.group(1))
                elif vkind in ('string', 'color', 'dimen', 'style', 'array', 'attr', 'bool', 'integer'):
                    defined.add((vkind, name.group(1)))
defined |= {('id', n) for n in id_names}

os.makedirs(out, exist_ok=True)
with open(os.path.join(out, 'public.xml'), 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for kind, name in sorted(defined):
        key = (kind, name.replace('.', '_'))
        if key in ids:
            f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (kind, name, ids[key]))
    f.write('</resources>\n')
with open(os.path.join(out, 'ids.xml'), 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for name in sorted(id_names):
        f.write('    <item type="id" name="%s"/>\n' % name)
    f.write('</resources>\n')
