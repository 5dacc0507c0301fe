#!/usr/bin/env python3
"""Android part of the Maven build (run by exec-maven-plugin in generate-sources).

- puts each AAR's classes.jar (and libs/*.jar) on the class paths: runtime AARs unpacked into
  target/classes, test-only AARs into target/test-classes;
- links src/main/res with the AARs' res/ by Debian's aapt against framework-res.apk, writing
  R for pl.norratix.infolock and, cut down to the names in each AAR's R.txt, for each library package;
- writes com/android/tools/test_config.properties, through which Robolectric finds the linked resources.
"""
import os, re, shutil, subprocess, sys, zipfile

TARGET = sys.argv[1] if len(sys.argv) > 1 else "target"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
MANIFEST = "src/main/AndroidManifest.xml"
APP_PACKAGE = "pl.norratix.infolock"
R_DIR = os.path.join(TARGET, "generated-sources", "r")
AAR_RES = os.path.join(TARGET, "aar-res")
AP = os.path.join(TARGET, "resources.ap_")


def aars(name):
    path = os.path.join(TARGET, name)
    text = open(path).read().strip() if os.path.exists(path) else ""
    return [p for p in text.split(os.pathsep) if p.endswith(".aar")]


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                with z.open(entry) as jar_file, zipfile.ZipFile(jar_file) as jar:
                    for member in jar.namelist():
                        if member.endswith(".class") and not member.startswith("META-INF/"):
                            jar.extract(member, dest)


def rewrite_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    return text


def copy_res(aar, dest):
    """Copies an AAR's res/ to dest, rewritten into forms aapt 1 reads; returns (package, R.txt names)."""
    package, names = None, set()
    with zipfile.ZipFile(aar) as z:
        entries = z.namelist()
        if "AndroidManifest.xml" in entries:
            m = re.search(r'package="([^"]+)"', z.read("AndroidManifest.xml").decode("utf-8"))
            package = m.group(1) if m else None
        if "R.txt" in entries:
            for line in z.read("R.txt").decode("utf-8").splitlines():
                parts = line.split()
                if len(parts) >= 3:
                    names.add((parts[1], parts[2]))
        for entry in entries:
            if not entry.startswith("res/") or entry.endswith("/"):
                continue
            folder = entry.split("/")[1]
            v = re.search(r"-v(\d+)$", folder)
            if v and int(v.group(1)) >= 30:
                continue
            data = z.read(entry)
            if entry.endswith(".xml"):
                text = data.decode("utf-8")
                if folder.startswith("values"):
                    text = rewrite_values(text)
                else:
                    text = text.replace('="@id/', '="@+id/')
                data = text.encode("utf-8")
            out = os.path.join(dest, entry)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(data)
    return package, names


FIELD = re.compile(r"public static final (int(?:\[\])?) (\w+)\s*=\s*(.*?);", re.S)


def parse_r(path):
    classes, current = {}, None
    text = open(path, encoding="utf-8").read()
    for block in re.finditer(r"public static final class (\w+) \{(.*?)\n    \}", text, re.S):
        classes[block.group(1)] = FIELD.findall(block.group(2))
    return classes


def write_library_r(package, names, classes):
    lines = ["package %s;" % package, "", "public final class R {"]
    for cls, fields in classes.items():
        kept = [f for f in fields if (cls, f[1]) in names]
        if not kept:
            continue
        lines.append("    public static final class %s {" % cls)
        for kind, name, value in kept:
            lines.append("        public static final %s %s = %s;" % (kind, name, " ".join(value.split())))
        lines.append("    }")
    lines.append("}")
    out = os.path.join(R_DIR, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")


def main():
    runtime, test = aars("aar-runtime.txt"), aars("aar-test.txt")
    classes_dir = os.path.join(TARGET, "classes")
    for aar in runtime:
        unpack_classes(aar, classes_dir)
    for aar in test:
        if aar not in runtime:
            unpack_classes(aar, os.path.join(TARGET, "test-classes"))

    shutil.rmtree(AAR_RES, ignore_errors=True)
    shutil.rmtree(R_DIR, ignore_errors=True)
    os.makedirs(R_DIR)
    libraries, res_dirs = [], []
    for i, aar in enumerate(runtime):
        dest = os.path.join(AAR_RES, "%03d" % i)
        package, names = copy_res(aar, dest)
        if os.path.isdir(os.path.join(dest, "res")):
            res_dirs.append(os.path.join(dest, "res"))
        if package and names and package != APP_PACKAGE:
            libraries.append((package, names))

    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", MANIFEST, "-S", "src/main/res"]
    for res in res_dirs:
        cmd += ["-S", res]
    if os.path.isdir("src/main/assets"):
        cmd += ["-A", "src/main/assets"]
    cmd += ["-I", FRAMEWORK, "-J", R_DIR, "-F", AP]
    subprocess.run(cmd, check=True)

    classes = parse_r(os.path.join(R_DIR, *APP_PACKAGE.split("."), "R.java"))
    merged = {}
    for package, names in libraries:
        merged.setdefault(package, set()).update(names)
    for package, names in merged.items():
        write_library_r(package, names, classes)

    config = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.abspath(MANIFEST))
        f.write("android_resource_apk=%s\n" % os.path.abspath(AP))
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


if __name__ == "__main__":
    sys.exit(main())
