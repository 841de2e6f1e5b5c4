# Stand-in for the app's backend server: driver registration (staff search and fingerprint uploads, on the /driver_reg path).
from frame import action, ok, err, DB, now, store_file

PRINTS_PER_PERSON = 4


def on_driver_reg_path(req):
    return req.path == 'driver_reg'


def site_name(school_seq):
    return next((s['school_name'] for s in DB['sites'] if s['school_seq'] == school_seq), '')


@action('GET_EMPLOYEE_LIST')
def get_employee_list(req):
    if not on_driver_reg_path(req):
        return err('INVALID_ACTION')
    search_type = req.f.get('search_type', '')
    value = req.f.get('search_value', '').strip().lower()
    if search_type not in ('MOBILE', 'NAME') or not value:
        return err('MISSING_INPUT')
    found = []
    for e in DB['employees']:
        if search_type == 'MOBILE':
            hit = value in e['contact_number']
        else:
            hit = value in ('%s %s' % (e['first_name'], e['last_name'])).lower()
        if hit:
            found.append({'employee_id': e['emp_id'], 'first_name': e['first_name'], 'last_name': e['last_name'],
                          'contact_number': e['contact_number'], 'site': site_name(e['school_seq']),
                          'emp_typ': e['designation'], 'biometric_regn': e.get('biometric_regn', 'NO'),
                          'employee_id_org': e['employee_id_org']})
    return ok(found)


def store_print(req, employee, prev_seq):
    upload = req.files.get('fp_file')
    if upload is None or not upload[1]:
        return err('MISSING_INPUT')
    prints = DB['fingerprints']
    seq = str(max([int(p['fp_seq']) for p in prints] + [9000]) + 1)
    prints.append({'fp_seq': seq, 'emp_id': employee['emp_id'], 'prev_fp_seq': prev_seq,
                   'file': store_file(upload[0], upload[1]), 'uploaded_at': now().strftime('%Y-%m-%d %H:%M:%S')})
    count, cur = 1, prev_seq
    while cur:
        count += 1
        cur = next(p['prev_fp_seq'] for p in prints if p['fp_seq'] == cur)
    if count >= PRINTS_PER_PERSON:
        employee['biometric_regn'] = 'YES'
    return ok({'fp_seq': seq})


def find_employee(req):
    emp_id = req.f.get('emp_id', '').strip()
    return next((e for e in DB['employees'] if e['emp_id'] == emp_id), None)


@action('REGISTER_FINGERPRINT')
def register_fingerprint(req):
    if not on_driver_reg_path(req):
        return err('INVALID_ACTION')
    employee = find_employee(req)
    if employee is None:
        return err('INVALID_EMPLOYEE')
    return store_print(req, employee, '')


@action('UPLOAD_FINGERPRINT')
def upload_fingerprint(req):
    if not on_driver_reg_path(req):
        return err('INVALID_ACTION')
    employee = find_employee(req)
    if employee is None:
        return err('INVALID_EMPLOYEE')
    prev = req.f.get('fp_seq', '').strip()
    if not any(p['fp_seq'] == prev and p['emp_id'] == employee['emp_id'] for p in DB['fingerprints']):
        return err('INVALID_FP_SEQ')
    return store_print(req, employee, prev)
