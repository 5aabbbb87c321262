#!/usr/bin/env python3
"""Unpacks the AARs that Maven resolved and runs Debian's aapt.

Reads target/aars-main.txt (compile scope) and target/aars-all.txt (all scopes), written by
maven-dependency-plugin's build-classpath. Each AAR's classes.jar and libs/*.jar go to target/classes
(test-only AARs to target/test-classes); its res/ is copied with the rewrites that aapt v1 needs; then
aapt makes R for the app and every library package, and target/aapt/resources.ap_ for Robolectric.
"""
import os, re, shutil, subprocess, sys, zipfile, io

TARGET = "target"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"


def read_list(name):
    path = os.path.join(TARGET, name)
    if not os.path.exists(path):
        return []
    return [p for p in open(path).read().strip().split(os.pathsep) if p]


def unpack_jar(data, dest):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.infolist():
            meta_kept = entry.filename.startswith("META-INF/services/") or entry.filename.endswith(".kotlin_module")
            if entry.is_dir() or entry.filename.startswith("META-INF/") and not meta_kept:
                continue
            out = os.path.join(dest, entry.filename)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(jar.read(entry))


def rewrite(path, text):
    text = re.sub(r"<id\s+name=", '<item type="id" name=', text)
    text = text.replace("</id>", "</item>")
    if path.startswith("values"):
        # android: attrs inside a styleable take no format
        text = re.sub(r'<attr format="[^"]*" (name="android:)', r"<attr \1", text)
        text = re.sub(r'(<attr name="android:[^"]*")\s+format="[^"]*"', r"\1", text)
    else:
        text = text.replace('="@id/', '="@+id/')
    return text


def copy_res(src, dest):
    for root, dirs, files in os.walk(src):
        rel = os.path.relpath(root, src)
        if re.search(r"-v(3\d|[4-9]\d)\b", rel):
            continue
        for name in files:
            out_dir = os.path.join(dest, rel)
            os.makedirs(out_dir, exist_ok=True)
            source = os.path.join(root, name)
            if name.endswith(".xml"):
                text = open(source, encoding="utf-8").read()
                open(os.path.join(out_dir, name), "w", encoding="utf-8").write(rewrite(rel, text))
            else:
                shutil.copy(source, os.path.join(out_dir, name))


def main():
    main_aars = read_list("aars-main.txt")
    all_aars = read_list("aars-all.txt")
    res_dirs, packages = [], []
    for aar in all_aars:
        dest = os.path.join(TARGET, "classes" if aar in main_aars else "test-classes")
        name = os.path.splitext(os.path.basename(aar))[0]
        with zipfile.ZipFile(aar) as zf:
            names = zf.namelist()
            for entry in names:
                if entry == "classes.jar" or entry.startswith("libs/") and entry.endswith(".jar"):
                    unpack_jar(zf.read(entry), dest)
            if aar not in main_aars:
                continue
            manifest = zf.read("AndroidManifest.xml").decode("utf-8")
            package = re.search(r'package="([^"]+)"', manifest).group(1)
            if any(n.startswith("res/") and not n.endswith("/") for n in names):
                res_root = os.path.join(TARGET, "aar-res", name)
                shutil.rmtree(res_root, ignore_errors=True)
                zf.extractall(os.path.join(TARGET, "aar-raw", name), [n for n in names if n.startswith("res/")])
                copy_res(os.path.join(TARGET, "aar-raw", name, "res"), res_root)
                res_dirs.append(res_root)
                packages.append(package)

    r_dir = os.path.join(TARGET, "generated-sources", "r")
    os.makedirs(r_dir, exist_ok=True)
    os.makedirs(os.path.join(TARGET, "aapt"), exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
           "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["-I", FRAMEWORK, "--extra-packages", ":".join(sorted(set(packages))),
            "-J", r_dir, "-F", os.path.join(TARGET, "aapt", "resources.ap_")]
    result = subprocess.run(cmd)
    sys.exit(result.returncode)


if __name__ == "__main__":
    main()
