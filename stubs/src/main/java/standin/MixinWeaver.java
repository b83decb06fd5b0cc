// Stand-in for the Mixin subsystem (not SpongePowered's code): build-time ASM weaver merging the mod's mixins into their targets.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.ConstantDynamic;
import org.objectweb.asm.Handle;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.*;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.objectweb.asm.Opcodes.*;

/**
 * Run by Maven at process-classes with the classes dir. Reads META-INF/neoforge.mods.toml, the mixins
 * config(s) it names, and weaves every listed mixin ("mixins", "client" and "server" lists: one process
 * runs both sides) into its target class files. Works on bytes only: never loads the classes it weaves.
 * A woven target carries a marker field per mixin, so a second run changes nothing.
 */
public final class MixinWeaver {
    private static final String A = "Lorg/spongepowered/asm/mixin/";
    private static final String MIXIN = A + "Mixin;", SHADOW = A + "Shadow;", UNIQUE = A + "Unique;",
            ACCESSOR = A + "gen/Accessor;", INJECT = A + "injection/Inject;";
    private static final String CI = "org/spongepowered/asm/mixin/injection/callback/CallbackInfo", CIR = CI + "Returnable";
    private static final String OBJECT = "java/lang/Object", MARK = "standin$woven$";
    private static final Pattern CONFIG = Pattern.compile("config\\s*=\\s*\"([^\"]+)\".*");

    private final Path dir;
    private final Map<String, ClassNode> targets = new LinkedHashMap<>();
    private final Map<String, List<String>> applied = new HashMap<>();
    private final Map<String, Integer> injections = new HashMap<>();
    private final Map<MethodNode, List<AbstractInsnNode>> returns = new HashMap<>();  // original returns of a target method
    private final Map<MethodNode, AbstractInsnNode> anchors = new HashMap<>();        // where the next HEAD / field-init code goes
    private final Map<String, String[]> infos = new HashMap<>();

    public MixinWeaver(Path dir) { this.dir = dir; }

    public static void main(String[] args) throws IOException {
        new MixinWeaver(Path.of(args.length > 0 ? args[0] : "target/classes")).run();
    }

    public void run() throws IOException {
        Path toml = dir.resolve("META-INF/neoforge.mods.toml");
        if (!Files.exists(toml)) { System.out.println("[mixin] no META-INF/neoforge.mods.toml in " + dir); return; }
        for (String config : configs(Files.readString(toml))) {
            Path json = dir.resolve(config);
            if (!Files.exists(json)) { System.out.println("[mixin] config " + config + " not found"); continue; }
            JsonObject o = JsonParser.parseString(Files.readString(json)).getAsJsonObject();
            String pkg = o.has("package") ? o.get("package").getAsString() + "." : "";
            for (String list : new String[] {"mixins", "client", "server"})
                if (o.has(list)) for (JsonElement e : o.getAsJsonArray(list)) weave((pkg + e.getAsString()).replace('.', '/'));
        }
        for (ClassNode t : targets.values()) {
            List<String> done = applied.get(t.name);
            if (done == null) { System.out.println("[mixin] " + dotted(t.name) + ": already woven"); continue; }
            write(t);
            System.out.println("[mixin] " + dotted(t.name) + " <- " + String.join(", ", done)
                    + " (" + injections.getOrDefault(t.name, 0) + " injections)");
        }
    }

    /** The config of every [[mixins]] table. */
    static List<String> configs(String toml) {
        List<String> out = new ArrayList<>();
        String table = "";
        for (String line : toml.split("\\R")) {
            String l = line.strip();
            Matcher m = CONFIG.matcher(l);
            if (l.startsWith("[")) table = l;
            else if (table.equals("[[mixins]]") && m.matches()) out.add(m.group(1));
        }
        return out;
    }

    private void weave(String name) throws IOException {
        ClassNode mixin = read(name);
        if (mixin == null) { System.out.println("[mixin] skipped " + dotted(name) + ": not built"); return; }
        AnnotationNode mix = ann(mixin.visibleAnnotations, mixin.invisibleAnnotations, MIXIN);
        List<?> values = mix == null ? null : (List<?>) val(mix, "value");
        if (values == null || values.isEmpty()) { System.out.println("[mixin] skipped " + dotted(name) + ": no @Mixin target"); return; }
        for (Object v : values) {
            String tn = ((Type) v).getInternalName();
            ClassNode t = targets.containsKey(tn) ? targets.get(tn) : read(tn);
            if (t == null) { System.out.println("[mixin] skipped " + dotted(name) + ": target " + dotted(tn) + " not built"); continue; }
            targets.put(tn, t);
            String mark = MARK + name.replace('/', '_');
            if (field(t, mark) != null) continue;
            if ((mixin.access & ACC_INTERFACE) != 0) accessors(mixin, t); else merge(mixin, t);
            t.fields.add(new FieldNode(ACC_PRIVATE | ACC_STATIC | ACC_FINAL | ACC_SYNTHETIC, mark, "Z", null, null));
            applied.computeIfAbsent(tn, k -> new ArrayList<>()).add(name.substring(name.lastIndexOf('/') + 1));
        }
    }

    // ---------------------------------------------------------------- class mixins

    private void merge(ClassNode mixin, ClassNode t) throws IOException {
        // Members that clash with the target's: private/static/synthetic/@Unique/handlers are renamed, others overwrite.
        Map<String, String> renames = new HashMap<>();
        String suffix = "$" + mixin.name.substring(mixin.name.lastIndexOf('/') + 1);
        for (FieldNode f : mixin.fields)
            if (!has(f.visibleAnnotations, f.invisibleAnnotations, SHADOW) && field(t, f.name) != null)
                renames.put("f:" + f.name, free(t, f.name + suffix, null));
        for (MethodNode m : mixin.methods) {
            MethodNode old = method(t, m.name, m.desc);
            // Overwriting needs no @Overwrite here: any other clashing method silently replaces
            // the target's, with only a console line.
            if (old == null || m.name.startsWith("<") || (m.access & ACC_ABSTRACT) != 0 || has(m, SHADOW)) continue;
            if ((m.access & (ACC_PRIVATE | ACC_SYNTHETIC | ACC_STATIC)) != 0 || has(m, UNIQUE) || has(m, INJECT))
                renames.put("m:" + m.name + m.desc, free(t, m.name + suffix, m.desc));
            else {
                t.methods.remove(old);
                System.out.println("[mixin] " + dotted(mixin.name) + " overwrites " + dotted(t.name) + "." + m.name + m.desc);
            }
        }
        Remap r = new Remap(mixin.name, t.name, renames);
        Set<String> shared = nested(mixin, r);

        for (String i : mixin.interfaces) addInterface(t, r.name(i));
        for (FieldNode f : mixin.fields) {
            // @Shadow fields are dropped without checking that the target has them, unlike Mixin,
            // which fails the apply when a shadowed member is not found.
            if (has(f.visibleAnnotations, f.invisibleAnnotations, SHADOW)) continue;
            int access = shared.contains("f:" + f.name) ? open(f.access) : f.access;
            t.fields.add(new FieldNode(access, r.field(mixin.name, f.name), r.desc(f.desc), r.desc(f.signature), f.value));
        }
        MethodNode ctor = null, clinit = null;
        List<MethodNode> handlers = new ArrayList<>();
        List<AnnotationNode> injects = new ArrayList<>();
        for (MethodNode m : mixin.methods) {
            // @Shadow and abstract methods are likewise skipped without any lookup in the target,
            // so a missing shadow target only shows up later as a linkage error.
            if ((m.access & ACC_ABSTRACT) != 0 || has(m, SHADOW)) continue;
            MethodNode c = r.copy(m);
            if (m.name.equals("<init>")) { if (ctor == null) ctor = c; continue; }
            if (m.name.equals("<clinit>")) { clinit = c; continue; }
            if (shared.contains("m:" + m.name + m.desc)) c.access = open(c.access);
            t.methods.add(c);
            AnnotationNode inject = ann(m.visibleAnnotations, m.invisibleAnnotations, INJECT);
            if (inject != null) { handlers.add(c); injects.add(inject); }
        }
        if (ctor != null) fieldInit(t, ctor);
        if (clinit != null) staticInit(t, clinit);
        for (int i = 0; i < handlers.size(); i++) inject(t, handlers.get(i), injects.get(i));
    }

    /** Copies the mixin constructor's code after its super() call into every target constructor that calls super. */
    private void fieldInit(ClassNode t, MethodNode ctor) {
        // Everything after the mixin constructor's super() call is copied, not just field
        // initialisers, which is all that Mixin merges from a mixin constructor.
        AbstractInsnNode sup = delegation(ctor), end = lastReturn(ctor);
        if (sup == null || end == null || sup.getNext() == end) return;
        for (MethodNode m : t.methods) {
            if (!m.name.equals("<init>")) continue;
            AbstractInsnNode call = delegation(m);
            if (call == null || ((MethodInsnNode) call).owner.equals(t.name)) continue;   // this(...) delegates
            InsnList code = copy(ctor, sup.getNext(), end, m, 1);
            LabelNode after = new LabelNode();
            code.add(after);
            m.instructions.insert(anchors.getOrDefault(m, call), code);
            anchors.put(m, after);
        }
    }

    /** Appends the mixin's static initialiser to the target's (created if absent). */
    private void staticInit(ClassNode t, MethodNode clinit) {
        MethodNode ci = method(t, "<clinit>", "()V");
        if (ci == null) {
            ci = new MethodNode(ACC_STATIC, "<clinit>", "()V", null, null);
            ci.instructions.add(new InsnNode(RETURN));
            t.methods.add(ci);
        }
        AbstractInsnNode end = lastReturn(clinit);
        for (AbstractInsnNode n : ci.instructions.toArray())
            if (n.getOpcode() == RETURN) ci.instructions.insertBefore(n, copy(clinit, clinit.instructions.getFirst(), end, ci, 0));
    }

    /** The constructor's own super(...) or this(...) call: the first <init> call not paired with a NEW. */
    private static AbstractInsnNode delegation(MethodNode m) {
        int pending = 0;
        for (AbstractInsnNode n : m.instructions) {
            if (n.getOpcode() == NEW) pending++;
            else if (n.getOpcode() == INVOKESPECIAL && ((MethodInsnNode) n).name.equals("<init>") && pending-- == 0) return n;
        }
        return null;
    }

    private static AbstractInsnNode lastReturn(MethodNode m) {
        for (AbstractInsnNode n = m.instructions.getLast(); n != null; n = n.getPrevious()) if (isReturn(n)) return n;
        return null;
    }

    private static boolean isReturn(AbstractInsnNode n) { return n.getOpcode() >= IRETURN && n.getOpcode() <= RETURN; }

    /** Clones [from, to) of src for dst: fresh labels, locals >= keep moved above dst's locals, try/catch blocks kept. */
    private static InsnList copy(MethodNode src, AbstractInsnNode from, AbstractInsnNode to, MethodNode dst, int keep) {
        Map<LabelNode, LabelNode> labels = new HashMap<>();
        for (AbstractInsnNode n : src.instructions) if (n instanceof LabelNode l) labels.put(l, new LabelNode());
        int shift = dst.maxLocals - keep;
        Set<LabelNode> inside = new HashSet<>();
        InsnList out = new InsnList();
        for (AbstractInsnNode n = from; n != to; n = n.getNext()) {
            if (n instanceof FrameNode || n instanceof LineNumberNode) continue;
            if (n instanceof LabelNode l) inside.add(l);
            AbstractInsnNode c = n.clone(labels);
            if (c instanceof VarInsnNode v && v.var >= keep) v.var += shift;
            if (c instanceof IincInsnNode v && v.var >= keep) v.var += shift;
            out.add(c);
        }
        for (TryCatchBlockNode b : src.tryCatchBlocks)
            if (inside.contains(b.start))
                dst.tryCatchBlocks.add(0, new TryCatchBlockNode(labels.get(b.start), labels.get(b.end), labels.get(b.handler), b.type));
        dst.maxLocals = Math.max(dst.maxLocals, shift + src.maxLocals);
        return out;
    }

    // ---------------------------------------------------------------- @Inject

    private void inject(ClassNode t, MethodNode h, AnnotationNode a) {
        // Only cancellable, method and at are read: other @Inject attributes such as require,
        // locals and remap are ignored, so local capture and require counts have no effect in this
        // stub.
        boolean cancellable = Boolean.TRUE.equals(val(a, "cancellable"));
        for (Object spec : (List<?>) val(a, "method")) {
            String s = (String) spec;
            int p = s.indexOf('(');
            String name = p < 0 ? s : s.substring(0, p), desc = p < 0 ? null : s.substring(p);
            List<MethodNode> found = t.methods.stream()
                    .filter(m -> m != h && m.name.equals(name) && (desc == null || m.desc.equals(desc))).toList();
            // A selector that matches nothing only prints a warning; the weave goes on and the
            // handler stays in the target without ever being called.
            if (found.isEmpty()) System.out.println("[mixin] WARNING " + dotted(t.name) + " has no method " + s + " for " + h.name);
            for (MethodNode m : found) {
                List<AbstractInsnNode> rets = returns.computeIfAbsent(m, k -> {
                    List<AbstractInsnNode> l = new ArrayList<>();
                    for (AbstractInsnNode n : k.instructions) if (isReturn(n)) l.add(n);
                    return l;
                });
                for (Object at : (List<?>) val(a, "at")) {
                    String where = (String) val((AnnotationNode) at, "value");
                    // Only HEAD, TAIL and RETURN are handled, while Mixin also supports points
                    // such as INVOKE, FIELD, NEW and CONSTANT; any other value is skipped with a
                    // warning instead of failing.
                    switch (where) {
                        case "HEAD" -> m.instructions.insertBefore(head(m), callback(t, m, h, cancellable, false));
                        case "TAIL" -> { if (!rets.isEmpty()) m.instructions.insertBefore(rets.getLast(), callback(t, m, h, cancellable, true)); }
                        case "RETURN" -> rets.forEach(r -> m.instructions.insertBefore(r, callback(t, m, h, cancellable, true)));
                        default -> { System.out.println("[mixin] WARNING @At(\"" + where + "\") not supported: " + h.name); continue; }
                    }
                    injections.merge(t.name, 1, Integer::sum);
                }
            }
        }
    }

    /** A label at the start of m, after the HEAD code injected so far (so handlers run in declaration order). */
    private AbstractInsnNode head(MethodNode m) {
        return anchors.computeIfAbsent(m, k -> {
            LabelNode l = new LabelNode();
            k.instructions.insert(l);
            return l;
        });
    }

    /**
     * new CallbackInfo[Returnable](name, cancellable[, value]); handler(this, args..., ci);
     * if cancellable and cancelled: return (the CIR's value). At a return the value on the stack is kept.
     */
    private InsnList callback(ClassNode t, MethodNode m, MethodNode h, boolean cancellable, boolean atReturn) {
        Type ret = Type.getReturnType(m.desc);
        Type[] hargs = Type.getArgumentTypes(h.desc), margs = Type.getArgumentTypes(m.desc);
        boolean cir = hargs.length > 0 && hargs[hargs.length - 1].getInternalName().equals(CIR);
        boolean hStatic = (h.access & ACC_STATIC) != 0, mStatic = (m.access & ACC_STATIC) != 0;
        if (!hStatic && mStatic) throw new IllegalStateException("instance handler " + h.name + " on static " + m.name);
        if (cancellable && !cir && ret.getSort() != Type.VOID)
            throw new IllegalStateException(h.name + ": a cancellable injection into " + m.name + m.desc + " needs a CallbackInfoReturnable");
        InsnList c = new InsnList();
        int value = -1;
        if (atReturn && ret.getSort() != Type.VOID) {
            value = local(m, ret);
            c.add(new VarInsnNode(ret.getOpcode(ISTORE), value));
        }
        String cls = cir ? CIR : CI;
        c.add(new TypeInsnNode(NEW, cls));
        c.add(new InsnNode(DUP));
        c.add(new LdcInsnNode(m.name));
        c.add(new InsnNode(cancellable ? ICONST_1 : ICONST_0));
        if (cir && value >= 0) {
            c.add(new VarInsnNode(ret.getOpcode(ILOAD), value));
            box(c, ret);
            c.add(new MethodInsnNode(INVOKESPECIAL, cls, "<init>", "(Ljava/lang/String;ZLjava/lang/Object;)V"));
        } else c.add(new MethodInsnNode(INVOKESPECIAL, cls, "<init>", "(Ljava/lang/String;Z)V"));
        int ci = local(m, Type.getObjectType(cls));
        c.add(new VarInsnNode(ASTORE, ci));
        if (!hStatic) c.add(new VarInsnNode(ALOAD, 0));
        int slot = mStatic ? 0 : 1;
        // Handler parameters are filled from the target's arguments by position, up to the shorter
        // list; there is no check that their types match, where Mixin validates the handler
        // signature.
        for (int i = 0; i < hargs.length - 1 && i < margs.length; i++) {
            c.add(new VarInsnNode(margs[i].getOpcode(ILOAD), slot));
            slot += margs[i].getSize();
        }
        c.add(new VarInsnNode(ALOAD, ci));
        // Mixin renames and privatises injected handlers, but here a handler keeps its own access,
        // and a non-private instance handler is called with INVOKEVIRTUAL, so a subclass method
        // with the same name and descriptor would be dispatched instead.
        int op = hStatic ? INVOKESTATIC : (h.access & ACC_PRIVATE) != 0 ? INVOKESPECIAL : INVOKEVIRTUAL;
        c.add(new MethodInsnNode(op, t.name, h.name, h.desc, (t.access & ACC_INTERFACE) != 0));
        if (cancellable) {
            LabelNode go = new LabelNode();
            c.add(new VarInsnNode(ALOAD, ci));
            c.add(new MethodInsnNode(INVOKEVIRTUAL, CI, "isCancelled", "()Z"));
            c.add(new JumpInsnNode(IFEQ, go));
            if (ret.getSort() != Type.VOID) {
                c.add(new VarInsnNode(ALOAD, ci));
                c.add(new MethodInsnNode(INVOKEVIRTUAL, CIR, "getReturnValue", "()Ljava/lang/Object;"));
                unbox(c, ret);
            }
            c.add(new InsnNode(ret.getOpcode(IRETURN)));
            c.add(go);
        }
        if (value >= 0) c.add(new VarInsnNode(ret.getOpcode(ILOAD), value));
        return c;
    }

    private static int local(MethodNode m, Type t) {
        int i = m.maxLocals;
        m.maxLocals += t.getSize();
        return i;
    }

    private static Type boxed(Type t) {
        return Type.getObjectType(switch (t.getSort()) {
            case Type.BOOLEAN -> "java/lang/Boolean";
            case Type.CHAR -> "java/lang/Character";
            case Type.BYTE -> "java/lang/Byte";
            case Type.SHORT -> "java/lang/Short";
            case Type.INT -> "java/lang/Integer";
            case Type.FLOAT -> "java/lang/Float";
            case Type.LONG -> "java/lang/Long";
            case Type.DOUBLE -> "java/lang/Double";
            default -> throw new IllegalArgumentException(t.toString());
        });
    }

    private static void box(InsnList c, Type t) {
        if (t.getSort() >= Type.ARRAY) return;
        Type b = boxed(t);
        c.add(new MethodInsnNode(INVOKESTATIC, b.getInternalName(), "valueOf", "(" + t.getDescriptor() + ")" + b.getDescriptor()));
    }

    private static void unbox(InsnList c, Type t) {
        if (t.getSort() >= Type.ARRAY) { c.add(new TypeInsnNode(CHECKCAST, t.getInternalName())); return; }
        Type b = boxed(t);
        c.add(new TypeInsnNode(CHECKCAST, b.getInternalName()));
        c.add(new MethodInsnNode(INVOKEVIRTUAL, b.getInternalName(), t.getClassName() + "Value", "()" + t.getDescriptor()));
    }

    // ---------------------------------------------------------------- interface mixins (@Accessor)

    private void accessors(ClassNode mixin, ClassNode t) {
        addInterface(t, mixin.name);
        // Only @Accessor methods get bodies: Mixin's @Invoker and any other abstract interface
        // method are left unimplemented in the target.
        for (MethodNode m : mixin.methods) {
            AnnotationNode a = ann(m.visibleAnnotations, m.invisibleAnnotations, ACCESSOR);
            if (a == null) continue;
            String name = (String) val(a, "value");
            if (name == null || name.isEmpty()) {
                name = m.name.replaceFirst("^(get|set|is)", "");
                name = name.isEmpty() ? m.name : Character.toLowerCase(name.charAt(0)) + name.substring(1);
            }
            FieldNode f = field(t, name);
            if (f == null) { System.out.println("[mixin] WARNING " + dotted(t.name) + " has no field " + name + " for " + m.name); continue; }
            // A method the target already declares with this name and descriptor is kept as is, so
            // no accessor is generated for it.
            if (method(t, m.name, m.desc) != null) continue;
            boolean st = (f.access & ACC_STATIC) != 0;
            Type ret = Type.getReturnType(m.desc);
            MethodNode g = new MethodNode(ACC_PUBLIC | ACC_SYNTHETIC, m.name, m.desc, null, null);
            // Getters and setters are matched only by a void or non-void return, so a method with
            // extra parameters or a wrong field type is not rejected as Mixin would reject it.
            if (!st) g.instructions.add(new VarInsnNode(ALOAD, 0));
            if (ret.getSort() == Type.VOID) {
                f.access &= ~ACC_FINAL;   // a setter makes the field mutable, as @Mutable would
                g.instructions.add(new VarInsnNode(Type.getType(f.desc).getOpcode(ILOAD), 1));
                g.instructions.add(new FieldInsnNode(st ? PUTSTATIC : PUTFIELD, t.name, f.name, f.desc));
            } else g.instructions.add(new FieldInsnNode(st ? GETSTATIC : GETFIELD, t.name, f.name, f.desc));
            g.instructions.add(new InsnNode(ret.getOpcode(IRETURN)));
            t.methods.add(g);
        }
    }

    private static void addInterface(ClassNode t, String i) {
        if (t.interfaces.contains(i)) return;
        t.interfaces.add(i);
        if (t.signature != null) t.signature += "L" + i + ";";
    }

    // ---------------------------------------------------------------- nested classes of a mixin

    /**
     * Nested classes stay where they are: made public (with their members), out of the mixin's nest, and their
     * references to the mixin retargeted. Returns the mixin members they use (made public in the target).
     */
    private Set<String> nested(ClassNode mixin, Remap r) throws IOException {
        Set<String> names = new LinkedHashSet<>(), shared = new HashSet<>();
        if (mixin.nestMembers != null) names.addAll(mixin.nestMembers);
        for (InnerClassNode ic : mixin.innerClasses) if (ic.name.startsWith(mixin.name + "$")) names.add(ic.name);
        if (names.isEmpty()) return shared;
        for (String n : names) {
            ClassNode c = read(n);
            if (c == null) continue;
            c.access = open(c.access);
            c.nestHostClass = null;
            c.nestMembers = null;
            openInner(c, mixin.name);
            for (FieldNode f : c.fields) {
                f.access = open(f.access);
                f.desc = r.desc(f.desc);
                f.signature = r.desc(f.signature);
            }
            for (MethodNode m : c.methods) {
                if (!m.name.equals("<clinit>")) m.access = open(m.access);
                m.desc = r.desc(m.desc);
                m.signature = r.desc(m.signature);
                for (AbstractInsnNode i : m.instructions) shared.addAll(r.patch(i));
                if (m.localVariables != null) for (LocalVariableNode v : m.localVariables) { v.desc = r.desc(v.desc); v.signature = r.desc(v.signature); }
                for (TryCatchBlockNode b : m.tryCatchBlocks) b.type = r.name(b.type);
            }
            write(c);
        }
        mixin.nestMembers = null;
        openInner(mixin, mixin.name);
        write(mixin);
        return shared;
    }

    private static void openInner(ClassNode c, String outer) {
        for (InnerClassNode ic : c.innerClasses) if (ic.name.startsWith(outer + "$")) ic.access = open(ic.access);
    }

    private static int open(int access) { return access & ~(ACC_PRIVATE | ACC_PROTECTED) | ACC_PUBLIC; }

    /** Retargets references to the mixin class (names, descriptors, signatures, handles) and applies member renames. */
    private record Remap(String from, String to, Map<String, String> renames, Pattern pattern) {
        Remap(String from, String to, Map<String, String> renames) {
            this(from, to, renames, Pattern.compile("(?<![\\w/$])L" + Pattern.quote(from) + "(?=[;<.])"));
        }

        String name(String n) { return n == null ? null : n.equals(from) ? to : n.startsWith("[") ? desc(n) : n; }
        String desc(String d) { return d == null ? null : pattern.matcher(d).replaceAll(Matcher.quoteReplacement("L" + to)); }
        String field(String owner, String n) { return owner.equals(from) ? renames.getOrDefault("f:" + n, n) : n; }
        String method(String owner, String n, String d) { return owner.equals(from) ? renames.getOrDefault("m:" + n + d, n) : n; }

        Object value(Object v) {
            if (v instanceof Type t) return t.getSort() == Type.METHOD ? Type.getMethodType(desc(t.getDescriptor())) : Type.getType(desc(t.getDescriptor()));
            if (v instanceof Handle h) return new Handle(h.getTag(), name(h.getOwner()), h.getTag() <= H_PUTSTATIC
                    ? field(h.getOwner(), h.getName()) : method(h.getOwner(), h.getName(), h.getDesc()), desc(h.getDesc()), h.isInterface());
            if (v instanceof ConstantDynamic d) {
                Object[] args = new Object[d.getBootstrapMethodArgumentCount()];
                for (int i = 0; i < args.length; i++) args[i] = value(d.getBootstrapMethodArgument(i));
                return new ConstantDynamic(d.getName(), desc(d.getDescriptor()), (Handle) value(d.getBootstrapMethod()), args);
            }
            return v;
        }

        /** Retargets one instruction in place; returns the mixin members it referred to ("f:name", "m:name desc"). */
        List<String> patch(AbstractInsnNode n) {
            List<String> refs = new ArrayList<>();
            if (n instanceof FieldInsnNode f) {
                if (f.owner.equals(from)) refs.add("f:" + f.name);
                f.name = field(f.owner, f.name); f.owner = name(f.owner); f.desc = desc(f.desc);
            } else if (n instanceof MethodInsnNode m) {
                if (m.owner.equals(from)) refs.add("m:" + m.name + m.desc);
                m.name = method(m.owner, m.name, m.desc); m.owner = name(m.owner); m.desc = desc(m.desc);
            } else if (n instanceof TypeInsnNode t) t.desc = name(t.desc);
            else if (n instanceof MultiANewArrayInsnNode a) a.desc = desc(a.desc);
            else if (n instanceof LdcInsnNode l) l.cst = value(l.cst);
            else if (n instanceof InvokeDynamicInsnNode d) {
                for (Object o : d.bsmArgs)
                    if (o instanceof Handle h && h.getOwner().equals(from))
                        refs.add(h.getTag() <= H_PUTSTATIC ? "f:" + h.getName() : "m:" + h.getName() + h.getDesc());
                d.desc = desc(d.desc);
                d.bsm = (Handle) value(d.bsm);
                d.bsmArgs = Arrays.stream(d.bsmArgs).map(this::value).toArray();
            }
            return refs;
        }

        /** A retargeted copy of a mixin method (code, try/catch blocks, local variable names). */
        MethodNode copy(MethodNode m) {
            String n = m.name.startsWith("<") ? m.name : method(from, m.name, m.desc);
            MethodNode c = new MethodNode(m.access, n, desc(m.desc), desc(m.signature), m.exceptions.toArray(new String[0]));
            Map<LabelNode, LabelNode> labels = new HashMap<>();
            for (AbstractInsnNode i : m.instructions) if (i instanceof LabelNode l) labels.put(l, new LabelNode());
            for (AbstractInsnNode i : m.instructions) {
                if (i instanceof FrameNode) continue;
                AbstractInsnNode k = i.clone(labels);
                patch(k);
                c.instructions.add(k);
            }
            for (TryCatchBlockNode b : m.tryCatchBlocks)
                c.tryCatchBlocks.add(new TryCatchBlockNode(labels.get(b.start), labels.get(b.end), labels.get(b.handler), name(b.type)));
            if (m.localVariables != null) {
                c.localVariables = new ArrayList<>();
                for (LocalVariableNode v : m.localVariables)
                    c.localVariables.add(new LocalVariableNode(v.name, desc(v.desc), desc(v.signature), labels.get(v.start), labels.get(v.end), v.index));
            }
            c.maxLocals = m.maxLocals;
            c.maxStack = m.maxStack;
            return c;
        }
    }

    // ---------------------------------------------------------------- class files

    private ClassNode read(String name) throws IOException {
        Path p = dir.resolve(name + ".class");
        if (!Files.exists(p)) return null;
        ClassNode c = new ClassNode();
        new ClassReader(Files.readAllBytes(p)).accept(c, ClassReader.SKIP_FRAMES);
        return c;
    }

    private void write(ClassNode c) throws IOException {
        ClassWriter w = new ClassWriter(ClassWriter.COMPUTE_FRAMES) {
            @Override protected String getCommonSuperClass(String a, String b) { return common(a, b); }
        };
        c.accept(w);
        Files.write(dir.resolve(c.name + ".class"), w.toByteArray());
    }

    /** Nearest common superclass, from class files in the classes dir or on the class path (read, not loaded). */
    private String common(String a, String b) {
        List<String> up = new ArrayList<>();
        for (String x = a; x != null; x = superOf(x)) { if (isInterface(x)) return OBJECT; up.add(x); }
        for (String x = b; x != null; x = superOf(x)) { if (isInterface(x)) return OBJECT; if (up.contains(x)) return x; }
        return OBJECT;
    }

    private String superOf(String n) { String[] i = info(n); return i == null ? null : i[0]; }
    private boolean isInterface(String n) { String[] i = info(n); return i != null && i[1] != null; }

    /** {superName, "interface" or null} of a class, or null when no class file is found. */
    private String[] info(String n) {
        if (infos.containsKey(n)) return infos.get(n);
        String[] info = null;
        try {
            Path p = dir.resolve(n + ".class");
            byte[] bytes = null;
            if (Files.exists(p)) bytes = Files.readAllBytes(p);
            else try (InputStream in = MixinWeaver.class.getClassLoader().getResourceAsStream(n + ".class")) {
                if (in != null) bytes = in.readAllBytes();
            }
            if (bytes != null) {
                // Class files are read directly from the directory or the class path, never
                // loaded; if neither has the class, common() falls back to java/lang/Object.
                ClassReader cr = new ClassReader(bytes);
                info = new String[] {cr.getSuperName(), (cr.getAccess() & ACC_INTERFACE) != 0 ? "interface" : null};
            }
        } catch (IOException e) {
            info = null;
        }
        infos.put(n, info);
        return info;
    }

    // ---------------------------------------------------------------- small helpers

    private static AnnotationNode ann(List<AnnotationNode> visible, List<AnnotationNode> invisible, String desc) {
        for (List<AnnotationNode> l : Arrays.asList(visible, invisible))
            if (l != null) for (AnnotationNode a : l) if (a.desc.equals(desc)) return a;
        return null;
    }

    private static boolean has(List<AnnotationNode> visible, List<AnnotationNode> invisible, String desc) { return ann(visible, invisible, desc) != null; }
    private static boolean has(MethodNode m, String desc) { return has(m.visibleAnnotations, m.invisibleAnnotations, desc); }

    private static Object val(AnnotationNode a, String key) {
        if (a.values != null) for (int i = 0; i < a.values.size(); i += 2) if (a.values.get(i).equals(key)) return a.values.get(i + 1);
        return null;
    }

    private static FieldNode field(ClassNode c, String name) {
        for (FieldNode f : c.fields) if (f.name.equals(name)) return f;
        return null;
    }

    private static MethodNode method(ClassNode c, String name, String desc) {
        for (MethodNode m : c.methods) if (m.name.equals(name) && m.desc.equals(desc)) return m;
        return null;
    }

    /** name, or name with a number, that no field (desc == null) or method of c uses yet. */
    private static String free(ClassNode c, String name, String desc) {
        String n = name;
        for (int i = 2; desc == null ? field(c, n) != null : method(c, n, desc) != null; i++) n = name + i;
        return n;
    }

    private static String dotted(String internal) { return internal.replace('/', '.'); }
}
