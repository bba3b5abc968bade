#!/usr/bin/env python3
"""Writes the app's whole dependency tree into pom.xml as direct dependencies.

androidx POMs name AAR-only artifacts as jars and pin exact version ranges, so Maven's own
transitive resolution does not work for this app. This script resolves the tree of
buildtools/deps-seed.xml (the direct dependencies and the version pins they need), then writes
every artifact of it into pom.xml between the generated-dependencies markers: the seed's own
version where the seed names one, else the highest version seen in the tree; type aar where any
path or the artifact's own POM says aar; scope compile where any non-test path reaches it, else
test; each with an exclusion of *:* so that Maven resolves nothing more. Run it from the project
root after changing the seed: python3 buildtools/update-deps.py
"""
import os, re, subprocess, sys
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SEED = os.path.join(ROOT, 'buildtools', 'deps-seed.xml')
POM = os.path.join(ROOT, 'pom.xml')
TREE = os.path.join(ROOT, 'target', 'deps-tree.txt')
REPO = os.path.expanduser('~/.m2/repository')
NS = '{http://maven.apache.org/POM/4.0.0}'
BEGIN, END = '<!-- BEGIN generated dependencies -->', '<!-- END generated dependencies -->'


def version_key(v):
    return [(0, int(p)) if p.isdigit() else (-1, p) for p in re.split(r'[.\-]', v)]


def seed_versions():
    fixed, groups = {}, {}
    root = ET.parse(SEED).getroot()
    for prop in root.find(NS + 'properties') or []:
        if prop.tag.startswith(NS + 'pin.'):
            groups[prop.tag[len(NS + 'pin.'):]] = prop.text
    for dep in ET.parse(SEED).getroot().iter(NS + 'dependency'):
        g, a, v = (dep.findtext(NS + k) for k in ('groupId', 'artifactId', 'version'))
        if v:
            fixed[(g, a)] = v
    return fixed, groups


def pom_packaging(g, a, v):
    path = os.path.join(REPO, *g.split('.'), a, v, '%s-%s.pom' % (a, v))
    if not os.path.exists(path):
        subprocess.run(['mvn', '-B', '-q', 'org.apache.maven.plugins:maven-dependency-plugin:3.8.1:get',
                        '-Dartifact=%s:%s:%s:pom' % (g, a, v), '-Dtransitive=false'], check=False)
    try:
        return ET.parse(path).getroot().findtext(NS + 'packaging') or 'jar'
    except (OSError, ET.ParseError):
        return None


def main():
    os.makedirs(os.path.dirname(TREE), exist_ok=True)
    subprocess.run(['mvn', '-B', '-q', '-f', SEED,
                    'org.apache.maven.plugins:maven-dependency-plugin:3.8.1:tree',
                    '-Dverbose', '-DoutputFile=' + TREE], check=True)
    seen = {}
    for line in open(TREE).read().splitlines()[1:]:
        m = re.search(r'([\w.\-]+):([\w.\-]+):(jar|aar|pom):([\w.\-]+):(compile|runtime|test|provided)', line)
        if not m:
            continue
        g, a, t, v, scope = m.groups()
        e = seen.setdefault((g, a), {'versions': set(), 'aar': False, 'test': True})
        e['versions'].add(v)
        e['aar'] |= t == 'aar'
        e['test'] &= scope == 'test'
    fixed, groups = seed_versions()
    rows = []
    for (g, a), e in sorted(seen.items()):
        candidates = sorted(e['versions'], key=version_key, reverse=True)
        if (g, a) in fixed:
            candidates = [fixed[(g, a)]]
        elif g in groups:
            candidates = [groups[g]] + candidates
        for v in candidates:
            packaging = pom_packaging(g, a, v)
            if packaging is not None:
                break
        else:
            sys.exit('no POM found for %s:%s %s' % (g, a, candidates))
        aar = e['aar'] or packaging == 'aar'
        rows.append('    <dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version>%s%s'
                    '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
                    % (g, a, v, '<type>aar</type>' if aar else '', '<scope>test</scope>' if e['test'] else ''))
    pom = open(POM).read()
    start, end = pom.index(BEGIN) + len(BEGIN), pom.index(END)
    pom = pom[:start] + '\n' + '\n'.join(rows) + '\n    ' + pom[end:]
    open(POM, 'w').write(pom)
    print('%d dependencies written to pom.xml' % len(rows))


if __name__ == '__main__':
    main()
